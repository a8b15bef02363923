package ryc.phone580.cn.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import ryc.phone580.cn.Activitymain;
import ryc.phone580.cn.R;
import ryc.phone580.cn.ServerTest;
import ryc.phone580.cn.ShellTest;
import ryc.phone580.cn.login.LoginManager;
import ryc.phone580.cn.login.LoginPrivious;
import ryc.phone580.cn.model.LoginResult;
import stubserver.StubServer;

/** Login and personal info in the sliding-menu shell, against the stand-in login server. */
@RunWith(RobolectricTestRunner.class)
public class LoginPersonalTest extends ServerTest {

	@Before
	public void loggedOut() throws Exception {
		ShellTest.restartLogin();
	}

	/** Runs until the condition holds (at most 20 s), letting the main looper work meanwhile. */
	public static void await(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 400 && !condition.call(); i++) {
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			Thread.sleep(50);
		}
		assertTrue(condition.call());
	}

	/** Runs a blocking call off the main thread, as the screens do, and gives its result. */
	public static <T> T offMain(final Callable<T> call) throws Exception {
		final Object[] out = new Object[1];
		Thread t = new Thread() {
			@Override
			public void run() {
				try {
					out[0] = call.call();
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		};
		t.start();
		// AQuery's blocking call finishes through the main looper, which keeps running meanwhile.
		for (int i = 0; i < 400 && t.isAlive(); i++) {
			ShadowLooper.idleMainLooper();
			t.join(50);
		}
		@SuppressWarnings("unchecked")
		T result = (T) out[0];
		return result;
	}

	public static LoginResult login(String user, String staff, String password, boolean remember) throws Exception {
		return offMain(() -> staff == null ? LoginManager.GetInstance().CommonLogin(user, password, 5000, remember)
				: LoginManager.GetInstance().StaffLogin(user, staff, password, 5000, remember));
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Opens the header's page (login or personal info) from the menu. */
	static View openHeaderPage(Activitymain shell) {
		shell.toggle();
		shell.findViewById(R.id.login_icon).performClick();
		ShadowLooper.idleMainLooper();
		return ShellTest.front(shell).getView();
	}

	@Test
	public void loginFromMenuSaysWhyNotThenShowsAliasAndPersonalInfo() throws Exception {
		final Activitymain shell = ShellTest.startShell();
		View page = openHeaderPage(shell);
		assertTrue(ShellTest.front(shell) instanceof UI_LoginPersonal);

		((EditText) page.findViewById(R.id.login_item1_id)).setText("shop01");
		((EditText) page.findViewById(R.id.login_personal_password)).setText("wrong1");
		page.findViewById(R.id.login_personal_button).performClick();
		await(() -> "登录失败！账号或密码错误!".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(ShellTest.front(shell) instanceof UI_LoginPersonal);

		((EditText) page.findViewById(R.id.login_personal_password)).setText("123456");
		page.findViewById(R.id.login_personal_button).performClick();
		await(() -> ShellTest.front(shell) instanceof UI_PersonalInfo);
		assertEquals("一号店", text(shell.findViewById(R.id.menu_frame), R.id.action_bar_item));
		assertEquals("shop01/一号店", text(ShellTest.front(shell).getView().findViewById(R.id.personal_info_account),
				R.id.personal_item1_text));
	}

	@Test
	public void loginWithoutNetworkSaysSo() throws Exception {
		Activitymain shell = ShellTest.startShell();
		View page = openHeaderPage(shell);
		((EditText) page.findViewById(R.id.login_item1_id)).setText("shop01");
		((EditText) page.findViewById(R.id.login_personal_password)).setText("123456");
		StubServer.stop();
		try {
			page.findViewById(R.id.login_personal_button).performClick();
			await(() -> "登录失败！没有可用网络!".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			StubServer.start();
		}
	}

	@Test
	public void accountListOffersStoredUsersWithRememberedPasswords() throws Exception {
		assertTrue(login("shop01", null, "123456", true).isIsSuc());
		assertTrue(login("agent01", "staff01", "123456", true).isIsSuc());
		assertTrue(login("shop02", null, "abc123", false).isIsSuc());

		// Next start: shop02 kept no password, so nobody is logged in.
		ShellTest.restartLogin();
		Activitymain shell = ShellTest.startShell();
		View page = openHeaderPage(shell);
		assertTrue(ShellTest.front(shell) instanceof UI_LoginPersonal);

		page.findViewById(R.id.login_item1_img).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		ListView list = (ListView) popup.getContentView().findViewById(R.id.login_spinner_listview);
		assertEquals(2, list.getAdapter().getCount()); // common users only, the latest first
		list.getAdapter().getView(1, null, list).performClick();
		assertFalse(popup.isShowing());
		assertEquals("shop01", text(page, R.id.login_item1_id));
		assertEquals("123456", text(page, R.id.login_personal_password));

		page.findViewById(R.id.login_item1_img).performClick();
		popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		list = (ListView) popup.getContentView().findViewById(R.id.login_spinner_listview);
		list.getAdapter().getView(0, null, list).performClick();
		assertEquals("shop02", text(page, R.id.login_item1_id));
		assertEquals("", text(page, R.id.login_personal_password));
	}

	@Test
	public void staffLoginShowsPersonalInfoAgainFromTheHeader() throws Exception {
		final Activitymain shell = ShellTest.startShell();
		View page = openHeaderPage(shell);
		((EditText) page.findViewById(R.id.login_item1_id)).setText("agent01");
		((EditText) page.findViewById(R.id.login_personal_staff)).setText("staff02");
		((EditText) page.findViewById(R.id.login_personal_password)).setText("654321");
		page.findViewById(R.id.login_personal_remember).performClick(); // keep no password
		page.findViewById(R.id.login_personal_button).performClick();
		await(() -> ShellTest.front(shell) instanceof UI_PersonalInfo);
		assertNull(LoginPrivious.Getinstence().getLoginedUser().getPassword());
		assertEquals("staff02", LoginPrivious.Getinstence().getLoginedUser().getmSattfUser());

		Fragment shown = ShellTest.front(shell);
		assertEquals("城区代理", text(shell.findViewById(R.id.menu_frame), R.id.action_bar_item));
		page = openHeaderPage(shell);
		assertTrue(ShellTest.front(shell) instanceof UI_PersonalInfo && ShellTest.front(shell) != shown);
		assertEquals("agent01/城区代理", text(page.findViewById(R.id.personal_info_account), R.id.personal_item1_text));
		assertEquals("staff02/李四", text(page.findViewById(R.id.personal_info_staff), R.id.personal_item1_text));
		assertEquals("13900000002", text(page.findViewById(R.id.personal_info_mobile), R.id.personal_item1_text));
		// Three-character titles are padded after their first character to line up with 账号/姓名.
		String title = text(page.findViewById(R.id.personal_info_mobile), R.id.personal_item1_title);
		assertTrue(title.startsWith("手") && title.endsWith("机号") && title.length() > 3);
	}
}
