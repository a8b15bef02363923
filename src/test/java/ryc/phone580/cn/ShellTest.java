package ryc.phone580.cn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import ryc.phone580.cn.Fragment.SoftDownLoadFragment;
import ryc.phone580.cn.UI.MenuListFragment;
import ryc.phone580.cn.UI.UI_About;
import ryc.phone580.cn.UI.UI_LoginPersonal;
import ryc.phone580.cn.UI.UI_Search_Net;
import ryc.phone580.cn.UI.UI_Update;
import ryc.phone580.cn.login.LoginManager;
import ryc.phone580.cn.login.LoginPrivious;
import ryc.phone580.cn.tools.ToolUtil;

/** The sliding-menu shell: MainActivity → Activitymain with its menu, its rows and its back key. */
@RunWith(RobolectricTestRunner.class)
public class ShellTest extends ServerTest {

	/** A new process's login state: LoginManager and LoginPrivious as Init leaves them, reading this app's stored users. */
	public static void restartLogin() throws Exception {
		for (Class<?> c : new Class<?>[] { LoginManager.class, LoginPrivious.class }) {
			java.lang.reflect.Field f = c.getDeclaredField("mInstance");
			f.setAccessible(true);
			f.set(null, null);
		}
		LoginManager.GetInstance().Init(RuntimeEnvironment.getApplication());
	}

	/** Starts Activitymain the way MainActivity does, once the boutique list has loaded. */
	public static Activitymain startShell() throws Exception {
		MainActivity loading = Robolectric.buildActivity(MainActivity.class, new Intent().setClassName(
				"ryc.phone580.cn", MainActivity.class.getName())).setup().get();
		Intent next = null;
		for (int i = 0; i < 400 && next == null; i++) {
			ShadowLooper.idleMainLooper();
			next = shadowOf(loading).getNextStartedActivity();
			Thread.sleep(50);
		}
		assertEquals(Activitymain.class.getName(), next.getComponent().getClassName());
		assertTrue(loading.isFinishing());
		Activitymain shell = Robolectric.buildActivity(Activitymain.class, next).setup().get();
		ShadowLooper.idleMainLooper();
		return shell;
	}

	public static Fragment front(Activitymain shell) {
		return shell.getSupportFragmentManager().findFragmentById(R.id.menu_frame_main);
	}

	@Before
	public void loggedOut() throws Exception {
		restartLogin();
	}

	@Test
	public void shellStartsWithStoreInFrontAndMenuBehind() throws Exception {
		Activitymain shell = startShell();
		assertTrue(shell.getPackageManager().getActivityInfo(new ComponentName(shell, MainActivity.class), 0).exported);
		assertTrue(front(shell) instanceof SoftDownLoadFragment);
		assertTrue(shell.getSupportFragmentManager().findFragmentById(R.id.menu_frame) instanceof MenuListFragment);
		assertEquals("登录", ((TextView) shell.findViewById(R.id.action_bar_item)).getText().toString());

		// Start-up work: the start is logged and the device registers with the monitoring server.
		Context app = shell.getApplicationContext();
		File log = new File(ToolUtil.getDefaultRYCPath(app) + "/files/"
				+ new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(new Date()) + ".Rem");
		assertTrue(new String(Files.readAllBytes(log.toPath()), "UTF-8").contains("\"g\":1"));
		String id = null;
		for (int i = 0; i < 400 && id == null; i++) {
			ShadowLooper.idleMainLooper(); // AQuery's sync calls hand their result over through the main looper
			Thread.sleep(50);
			id = app.getSharedPreferences("devices_info", Context.MODE_PRIVATE).getString("devices_id", null);
		}
		assertNotNull(id);

		// The store's back opens the menu; its search opens the shell's search screen.
		assertFalse(shell.getSlidingMenu().isMenuShowing());
		shell.findViewById(R.id.ryc_left_raly).performClick();
		assertTrue(shell.getSlidingMenu().isMenuShowing());
		shell.findViewById(R.id.ryc_right_raly).performClick();
		Intent search = shadowOf(shell).getNextStartedActivity();
		assertEquals(UI_Search_Net.class.getName(), search.getComponent().getClassName());
		assertEquals(Activitymain.class.getName(), search.getStringExtra("classname"));

		// Back once warns, and the warning lapses after 5 s (a second press in time would exit).
		assertFalse(shell.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertTrue(shell.exitPending);
		assertFalse(shell.isFinishing());
		ShadowLooper.idleMainLooper(5000, TimeUnit.MILLISECONDS);
		assertFalse(shell.exitPending);
	}

	@Test
	public void menuRowsOpenTheirPagesOnceTheMenuHasClosed() throws Exception {
		Activitymain shell = startShell();
		ListView rows = (ListView) shell.findViewById(R.id.login_successed_listview);

		// 检测版本 and 关于 start their screens; a heading and 应用更新 do nothing.
		String[] expected = { null, null, UI_Update.class.getName(), UI_About.class.getName() };
		int[] positions = { 0, 3, 8, 9 };
		for (int i = 0; i < positions.length; i++) {
			shell.toggle();
			assertTrue(shell.getSlidingMenu().isMenuShowing());
			rows.performItemClick(rows.getAdapter().getView(positions[i], null, rows), positions[i], positions[i]);
			Intent started = shadowOf(shell).getNextStartedActivity();
			if (expected[i] == null) {
				assertNull(started);
				assertTrue(shell.getSlidingMenu().isMenuShowing());
				shell.toggle();
			} else {
				assertFalse(shell.getSlidingMenu().isMenuShowing());
				assertEquals(expected[i], started.getComponent().getClassName());
			}
		}

		// The header (logged out) opens the login page; 应用首页 brings the store back.
		shell.toggle();
		shell.findViewById(R.id.login_icon).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(shell.getSlidingMenu().isMenuShowing());
		assertTrue(front(shell) instanceof UI_LoginPersonal);
		shell.toggle();
		rows.performItemClick(rows.getAdapter().getView(1, null, rows), 1, 1);
		ShadowLooper.idleMainLooper();
		assertTrue(front(shell) instanceof SoftDownLoadFragment);
	}
}
