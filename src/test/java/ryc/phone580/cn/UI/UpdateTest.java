package ryc.phone580.cn.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ryc.phone580.cn.Catalogue.waitFor;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import ryc.phone580.cn.Item.UpdateItem;
import ryc.phone580.cn.R;
import ryc.phone580.cn.RYCMainActivity;
import ryc.phone580.cn.Fragment.SettingsTest;
import ryc.phone580.cn.ServerTest;
import ryc.phone580.cn.model.DownloadTaskManager;
import ryc.phone580.cn.model.Phone;
import ryc.phone580.cn.tools.MD5Util;
import ryc.phone580.cn.tools.ToolUtil;
import stubserver.StubServer;

/** Software update (UI_Update, opened from the settings tab) and the about window (UI_About). */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest extends ServerTest {

	static final File APK = new File("stubs/data/xfolder/update/RYC_1.0.2.apk");

	@Before
	public void freshStart() throws Exception {
		Phone.freshStart();
	}

	@After
	public void dropDownloads() {
		DownloadTaskManager.getInstance().Destroy();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** UI_Update as the settings tab's 检测版本 row starts it, once its check has answered. */
	static UI_Update openUpdate() throws Exception {
		RYCMainActivity main = SettingsTest.startApp();
		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag("setting");
		ShadowLooper.idleMainLooper();
		main.findViewById(R.id.setting_update).performClick();
		Intent start = shadowOf(main).getNextStartedActivity();
		assertEquals(UI_Update.class.getName(), start.getComponent().getClassName());
		return openUpdate(start);
	}

	static UI_Update openUpdate(Intent start) throws Exception {
		final UI_Update update = Robolectric.buildActivity(UI_Update.class, start).setup().get();
		assertEquals("当前版本:1.0.1", text(update, R.id.update_current_version));
		waitFor(() -> update.findViewById(R.id.update_progress).getVisibility() == View.GONE);
		return update;
	}

	static Notification notification() {
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		return shadowOf(nm).getNotification(0);
	}

	@Test
	public void updateDownloadsNewVersionChecksItAndHandsItToInstaller() throws Exception {
		UI_Update update = openUpdate();
		assertEquals("最新版本:1.0.2", text(update, R.id.update_new_version));
		// The notes come without their 4-character line numbers once drawn.
		UpdateItem notes = (UpdateItem) update.findViewById(R.id.update_increased);
		notes.layout(0, 0, 400, 200);
		notes.draw(new Canvas(Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888)));
		assertEquals("新增书城\n修复下载进度\n", notes.getText().toString());
		UpdateItem fixes = (UpdateItem) update.findViewById(R.id.update_majorization);
		fixes.SetText("1.  优化启动速度\r\n\r\n2.  修复");
		fixes.layout(0, 0, 400, 200);
		fixes.draw(new Canvas(Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888)));
		assertEquals("优化启动速度\n\n修复\n", fixes.getText().toString());

		update.findViewById(R.id.update_button).performClick();
		ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
		assertTrue(update.isFinishing());
		final Application app = RuntimeEnvironment.getApplication();
		final Intent[] installer = new Intent[1];
		waitFor(() -> installer[0] != null || (installer[0] = shadowOf(app).getNextStartedActivity()) != null);
		assertEquals(Intent.ACTION_VIEW, installer[0].getAction());
		assertEquals("application/vnd.android.package-archive", installer[0].getType());
		File apk = new File(installer[0].getData().getPath());
		assertEquals(MD5Util.getFileMD5String(APK.getPath()), MD5Util.getFileMD5String(apk.getPath()));
		Notification done = notification();
		assertEquals("下载完成,点击安装。", done.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(Intent.ACTION_VIEW, shadowOf(done.contentIntent).getSavedIntent().getAction());
	}

	@Test
	public void updateReportsNetworkFailureAndNoNewVersion() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		StubServer.stop();
		UI_Update update;
		try {
			update = openUpdate(new Intent(app, UI_Update.class));
		} finally {
			StubServer.start();
		}
		assertEquals("网络连接异常", text(update, R.id.update_new_version));
		assertEquals(View.GONE, update.findViewById(R.id.update_button).getVisibility());

		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 2;
		update = openUpdate();
		assertEquals("已是最新版本", text(update, R.id.update_new_version));
		assertEquals(View.GONE, update.findViewById(R.id.update_button).getVisibility());
	}

	@Test
	public void updateWithWrongMd5FailsAndAnApkAlreadyThereInstallsAtOnce() throws Exception {
		// A partial file with wrong bytes is resumed, so the finished file fails its MD5 check.
		Application app = RuntimeEnvironment.getApplication();
		String md5 = MD5Util.getFileMD5String(APK.getPath());
		File partial = new File(ToolUtil.getDefaultAPKDownloadPath(app) + md5 + ".apk");
		FileOutputStream out = new FileOutputStream(partial);
		out.write("garbage".getBytes());
		out.close();
		UI_Update update = openUpdate();
		update.findViewById(R.id.update_button).performClick();
		ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
		waitFor(() -> notification() != null
				&& "下载失败。".equals(notification().extras.getString(Notification.EXTRA_TEXT)));
		assertFalse(partial.exists());
		assertNull(shadowOf(app).getNextStartedActivity());

		// With the SD card's update folder holding the right APK, the installer opens without a download.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File ready = new File(Environment.getExternalStorageDirectory(), "RYC/update/" + md5 + ".apk");
		ready.getParentFile().mkdirs();
		Files.copy(APK.toPath(), ready.toPath());
		update = openUpdate();
		update.findViewById(R.id.update_button).performClick();
		ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
		Intent installer = shadowOf(update).getNextStartedActivity();
		assertEquals(ready.getPath(), installer.getData().getPath());
	}

	@Test
	public void aboutWindowShowsVersion() {
		UI_About about = Robolectric.buildActivity(UI_About.class).setup().get();
		assertEquals("版本:1.0.1", text(about, R.id.about_version));
		int width = about.getWindowManager().getDefaultDisplay().getWidth();
		assertEquals(width * 9 / 10, about.getWindow().getAttributes().width);
	}
}
