package ryc.phone580.cn.autoupgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ryc.phone580.cn.Catalogue.waitFor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import ryc.phone580.cn.Activitymain;
import ryc.phone580.cn.ServerTest;
import ryc.phone580.cn.model.DownloadTaskManager;
import ryc.phone580.cn.model.Phone;
import ryc.phone580.cn.model.SoftManager;

/** The automatic update check that Activitymain starts (SoftManager.checkUpdate → AutoUpdate.Update(true)). */
@RunWith(RobolectricTestRunner.class)
public class AutoUpdateTest extends ServerTest {

	/** Kept, as SoftManager and UI_Update keep theirs: AQuery holds its answer's handler only weakly. */
	AutoUpdate updater;

	@Before
	public void freshStart() throws Exception {
		Phone.freshStart();
	}

	@After
	public void dropDownloads() {
		DownloadTaskManager.getInstance().Destroy();
	}

	/** The 发现新版本 dialog shown on this activity (checks left running by earlier tests show theirs elsewhere). */
	static AlertDialog askDialog(Activity owner) {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			Context c = d.getContext();
			while (c instanceof ContextWrapper && c != owner)
				c = ((ContextWrapper) c).getBaseContext();
			if (c == owner && d instanceof AlertDialog && d.isShowing())
				return (AlertDialog) d;
		}
		return null;
	}

	@Test
	public void shellAsksAfterItsDelayAndUpdateStartsTheDownload() throws Exception {
		final Activitymain shell = Robolectric.buildActivity(Activitymain.class).setup().get();
		ShadowLooper.idleMainLooper();
		assertEquals(null, askDialog(shell));
		waitFor(() -> askDialog(shell) != null); // the check runs 10 s after the start
		AlertDialog ask = askDialog(shell);
		assertEquals("发现新版本", shadowOf(ask).getTitle().toString());
		assertTrue(shadowOf(ask).getMessage().toString().startsWith("即将更新至版本1.0.2\n优化：\n1.  优化启动速度"));

		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(ask.isShowing());
		assertTrue(DownloadTaskManager.getInstance().getTaskMap().containsKey("-100"));
		NotificationManager nm = (NotificationManager) shell.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals("开始下载", shadowOf(nm).getNotification(0).tickerText.toString());
		waitFor(() -> "下载完成,点击安装。".equals(shadowOf(nm).getNotification(0).extras.getString(Notification.EXTRA_TEXT)));
	}

	@Test
	public void cancelClosesTheDialogWithoutDownload() throws Exception {
		final Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		updater = new AutoUpdate(screen);
		updater.Update(true);
		waitFor(() -> askDialog(screen) != null);
		AlertDialog ask = askDialog(screen);
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(ask.isShowing());
		assertTrue(DownloadTaskManager.getInstance().getTaskMap().isEmpty());
	}

	@Test
	public void aSecondCheckReplacesTheFirst() throws Exception {
		final Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		SoftManager.getInstance().checkUpdate(screen);
		Thread.sleep(1000); // the first check's thread now waits out its 10 s
		SoftManager.getInstance().checkUpdate(screen);
		waitFor(() -> askDialog(screen) != null);
		askDialog(screen).dismiss();
		for (int i = 0; i < 100 && askDialog(screen) == null; i++) {
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			Thread.sleep(50);
		}
		assertEquals(null, askDialog(screen)); // the first check's thread asks no more
	}

	@Test
	public void onceItsDownloadEndsTheUpdateIsAskedAgain() throws Exception {
		final Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		updater = new AutoUpdate(screen);
		updater.Update(true);
		waitFor(() -> askDialog(screen) != null);
		askDialog(screen).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		NotificationManager nm = (NotificationManager) screen.getSystemService(Context.NOTIFICATION_SERVICE);
		waitFor(() -> "下载完成,点击安装。".equals(shadowOf(nm).getNotification(0).extras.getString(Notification.EXTRA_TEXT)));
		updater.Update(true);
		waitFor(() -> askDialog(screen) != null);
	}
}
