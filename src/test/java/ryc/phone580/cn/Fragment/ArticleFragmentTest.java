package ryc.phone580.cn.Fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ryc.phone580.cn.UI.LoginPersonalTest.await;

import android.app.AlertDialog;
import android.app.Dialog;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import ryc.phone580.cn.Activitymain;
import ryc.phone580.cn.R;
import ryc.phone580.cn.ServerTest;
import ryc.phone580.cn.ShellTest;
import ryc.phone580.cn.UI.UI_LoginPersonal;
import ryc.phone580.cn.UI.UI_PersonalInfo;
import ryc.phone580.cn.login.LoginManager;

/** Registration (ArticleFragment), opened from the login page, against the stand-in sign-up and region services. */
@RunWith(RobolectricTestRunner.class)
public class ArticleFragmentTest extends ServerTest {

	@Before
	public void loggedOut() throws Exception {
		ShellTest.restartLogin();
	}

	/** The registration page, reached from the menu header's login page. */
	static View openRegistration(Activitymain shell) {
		shell.toggle();
		shell.findViewById(R.id.login_icon).performClick();
		ShadowLooper.idleMainLooper();
		ShellTest.front(shell).getView().findViewById(R.id.login_personal_register).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(ShellTest.front(shell) instanceof ArticleFragment);
		return ShellTest.front(shell).getView();
	}

	/** Taps a picker button and, once the list has loaded, picks the entry at index (the shell's update prompt may show meanwhile). */
	static void pick(View page, int button, int index) throws Exception {
		final int before = ShadowDialog.getShownDialogs().size();
		final AlertDialog[] list = new AlertDialog[1];
		page.findViewById(button).performClick();
		await(() -> {
			List<Dialog> shown = ShadowDialog.getShownDialogs();
			for (Dialog d : shown.subList(before, shown.size()))
				if (d.isShowing() && d instanceof AlertDialog && ((AlertDialog) d).getListView() != null)
					list[0] = (AlertDialog) d;
			return list[0] != null;
		});
		shadowOf(list[0]).clickOnItem(index);
	}

	static void fill(View page, String account, String password) {
		((EditText) page.findViewById(R.id.RegisteredName)).setText(account);
		((EditText) page.findViewById(R.id.RegisteredPassword)).setText(password);
	}

	static String text(View page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	@Test
	public void signUpLogsTheNewUserIn() throws Exception {
		final Activitymain shell = ShellTest.startShell();
		View page = openRegistration(shell);
		pick(page, R.id.spinner1, 0);
		assertEquals("广东省", text(page, R.id.spinner1));
		pick(page, R.id.spinner2, 1);
		assertEquals("深圳市", text(page, R.id.spinner2));
		fill(page, "new01@mail.com", "secret1");
		page.findViewById(R.id.RegisteredButton).performClick();
		await(() -> ShellTest.front(shell) instanceof UI_PersonalInfo);
		assertEquals("注册成功！", ShadowToast.getTextOfLatestToast());
		assertEquals("new01@mail.com", LoginManager.GetInstance().getUserInfo().getUserName());
		assertEquals("new01@mail.com", text(shell.findViewById(R.id.menu_frame), R.id.action_bar_item));

		// Again, as a national channel (no city to pick): the server's refusal is shown.
		ShellTest.front(shell).getView().findViewById(R.id.personal_info_switch).performClick();
		await(() -> ShellTest.front(shell) instanceof UI_LoginPersonal);
		ShellTest.front(shell).getView().findViewById(R.id.login_personal_register).performClick();
		ShadowLooper.idleMainLooper();
		page = ShellTest.front(shell).getView();
		pick(page, R.id.spinner1, 3);
		assertEquals("全国个人渠道", text(page, R.id.spinner1));
		fill(page, "NEW01@mail.com", "secret2");
		page.findViewById(R.id.RegisteredButton).performClick();
		await(() -> "账号已存在".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(ShellTest.front(shell) instanceof ArticleFragment);
	}

	@Test
	public void leavingWhileSigningUpIsNoCrash() throws Exception {
		Activitymain shell = ShellTest.startShell();
		View page = openRegistration(shell);
		pick(page, R.id.spinner1, 3);
		fill(page, "new03@mail.com", "secret3");
		page.findViewById(R.id.RegisteredButton).performClick();
		Dialog progress = ShadowDialog.getLatestDialog();
		page.findViewById(R.id.HaveNames).performClick(); // to the login page before the answer comes
		shell.getSupportFragmentManager().executePendingTransactions();
		await(() -> !progress.isShowing());
		assertTrue(ShellTest.front(shell) instanceof UI_LoginPersonal);
		assertEquals("new03@mail.com", LoginManager.GetInstance().getUserInfo().getUserName());
	}

	@Test
	public void checksBeforeSigningUp() throws Exception {
		Activitymain shell = ShellTest.startShell();
		View page = openRegistration(shell);
		View register = page.findViewById(R.id.RegisteredButton);
		fill(page, "new02@mail.com", "secret1");
		register.performClick();
		assertEquals("请选择省份与城市", ShadowToast.getTextOfLatestToast());

		// A city picked under another province is dropped when the province is picked again.
		pick(page, R.id.spinner1, 0);
		pick(page, R.id.spinner2, 0);
		pick(page, R.id.spinner1, 1);
		assertEquals("城市", text(page, R.id.spinner2));
		register.performClick();
		assertEquals("请选择城市", ShadowToast.getTextOfLatestToast());
		pick(page, R.id.spinner2, 1);
		assertEquals("宁波市", text(page, R.id.spinner2));

		fill(page, "new02@mail", "secret1");
		register.performClick();
		assertEquals("请输入正确的邮箱格式", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, page.findViewById(R.id.registeredText).getVisibility());
		fill(page, "new02@mail.com", "12345");
		register.performClick();
		assertEquals("密码长度不够", ShadowToast.getTextOfLatestToast());

		EditText password = (EditText) page.findViewById(R.id.RegisteredPassword);
		page.findViewById(R.id.chickbox).performClick();
		assertTrue((password.getInputType() & InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) != 0);
		page.findViewById(R.id.chickbox).performClick();
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, password.getInputType());
	}
}
