package ryc.phone580.cn.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import ryc.phone580.cn.R;
import ryc.phone580.cn.RYCMainActivity;
import ryc.phone580.cn.model.DownloadTaskManager;
import stubserver.StubServer;

/** Software update (UI_Update) opened from the settings tab, and the about window (UI_About). */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

	@BeforeClass
	public static void startServers() throws Exception {
		StubServer.start();
	}

	@AfterClass
	public static void stopServers() {
		StubServer.stop();
	}

	@After
	public void dropDownloads() {
		DownloadTaskManager.getInstance().Destroy();
	}

	interface Check {
		boolean done();
	}

	static void waitFor(Check check) throws InterruptedException {
		for (int i = 0; i < 400 && !check.done(); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(50);
		}
		assertTrue(check.done());
	}

	@Test
	public void updateScreenDownloadsNewVersionAndHandsItToInstaller() throws Exception {
		RYCMainActivity main = Robolectric.buildActivity(RYCMainActivity.class).setup().get();
		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag("setting");
		ShadowLooper.idleMainLooper();
		main.findViewById(R.id.setting_update).performClick();
		Intent start = shadowOf(main).getNextStartedActivity();
		assertEquals(UI_Update.class.getName(), start.getComponent().getClassName());

		org.robolectric.shadows.ShadowLog.stream = System.out;
		final UI_Update update = Robolectric.buildActivity(UI_Update.class, start).setup().get();
		assertEquals("当前版本:1.0.1", text(update, R.id.update_current_version));
		for (int i = 0; i < 100 && update.findViewById(R.id.update_button).getVisibility() != View.VISIBLE; i++) { ShadowLooper.idleMainLooper(); Thread.sleep(50); }
		System.out.println("NEWV " + text(update, R.id.update_new_version));
		assertEquals("最新版本:1.0.2", text(update, R.id.update_new_version));
		System.out.println("NOTES [" + text(update, R.id.update_increased) + "] [" + text(update, R.id.update_majorization) + "]");

		update.findViewById(R.id.update_button).performClick();
		ShadowLooper.idleMainLooper(300, java.util.concurrent.TimeUnit.MILLISECONDS);
		assertTrue(update.isFinishing());
		assertTrue(DownloadTaskManager.getInstance().getTaskMap().containsKey("-100"));

		final Application app = RuntimeEnvironment.getApplication();
		final Intent[] installer = new Intent[1];
		waitFor(() -> {
			Intent i = shadowOf(app).getNextStartedActivity();
			if (i != null) installer[0] = i;
			return installer[0] != null;
		});
		System.out.println("INSTALLER " + installer[0] + " " + installer[0].getData());
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = shadowOf(nm).getNotification(0);
		assertNotNull(n);
		System.out.println("NOTIF " + n.extras);
	}

	static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
