package ryc.phone580.cn.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import ryc.phone580.cn.R;
import ryc.phone580.cn.RYCMainActivity;
import ryc.phone580.cn.Data.FBSSoftInfo;
import ryc.phone580.cn.Fragment.AppDetailFragment;
import ryc.phone580.cn.OrderSqlite.RYCSettingConfigOperator;
import ryc.phone580.cn.ServerTest;
import ryc.phone580.cn.tools.MD5Util;

/** Downloading an app from the boutique list and its detail screen, against the stand-in app store. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest extends ServerTest {
	RYCMainActivity main;
	ListView list;

	/** The boutique list opened from the home screen, with auto-install off (InstallTest has it). */
	@Before
	public void openBoutique() throws Exception {
		Phone.freshStart();
		main = Robolectric.buildActivity(RYCMainActivity.class).setup().get();
		RYCSettingConfigOperator.GetInstance().setLoadOn(false);
		RYCSettingConfigOperator.GetInstance().setWifiOn(true);
		Phone.tap(main.findViewById(R.id.Boutique_application));
		Phone.waitFor(() -> (list = (ListView) main.findViewById(R.id.main_listview)) != null && list.getCount() > 5);
		shadowOf(list).populateItems();
	}

	View row(String name) {
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView text = (TextView) list.getChildAt(i).findViewById(R.id.main_download_list_item_name);
			if (text != null && text.getText().toString().equals(name))
				return list.getChildAt(i);
		}
		throw new AssertionError("no row " + name);
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	@Test
	public void rowButtonDownloadsCheckedApkAndRecordsIt() throws Exception {
		View row = row("微聊");
		View button = row.findViewById(R.id.main_download_list_item_button);
		FBSSoftInfo app = (FBSSoftInfo) button.getTag();
		List<Integer> statuses = Phone.statusesOf(app);
		Phone.tap(button);
		Phone.waitFor(() -> app.getStatus() == 5);
		assertEquals("安装", text(row, R.id.main_download_list_item_buttontext));
		assertEquals(Arrays.asList(-2, -1), statuses.subList(0, 2));
		assertEquals(5, (int) statuses.get(statuses.size() - 1));

		File apk = new File(app.getLocalPath());
		assertEquals(new File(Phone.app().getCacheDir(), app.getMD5() + ".apk"), apk);
		assertEquals(MD5Util.getFileMD5String(new File("stubs/data/xfolder/apk/1001.apk").getPath()), app.getMD5());
		assertEquals(app.getMD5(), MD5Util.getFileMD5String(apk.getPath()));
		assertEquals("org.example.chat", app.getLocal_PackageName());

		// A later run: its lists build their objects through the factory, which finds the file in the "Soft" table.
		Phone.freshStart();
		FBSSoftInfo later = new FBSSoftInfo();
		later.setSoftId("1001");
		later = SoftInfoFactory.Create_SoftInfo(later, 0);
		assertEquals(5, later.getStatus());
		assertEquals(apk.getPath(), later.getLocalPath());
	}

	/** A new download of an app whose record names another file replaces the file and the record. */
	@Test
	public void downloadAgainReplacesStoredRecord() throws Exception {
		File old = new File(Phone.app().getCacheDir(), "old.apk");
		new FileOutputStream(old).close();
		FBSSoftInfo earlier = new FBSSoftInfo();
		earlier.setSoftId("1010");
		earlier.setMD5("0123");
		earlier.setLocalPath(old.getPath());
		assertTrue(OfflineSoftManager.addSoft(earlier));
		final FBSSoftInfo app = Phone.soft("1010", "街头格斗", "org.example.fighter"); // in no list on screen
		assertEquals(5, app.getStatus());
		DownloadTaskManager.getInstance().addTask(app);
		Phone.waitFor(() -> app.getStatus() == 5 && !old.exists());
		FBSSoftInfo later = new FBSSoftInfo();
		later.setSoftId("1010");
		assertTrue(later.checkExistFile());
		assertEquals(app.getLocalPath(), later.getLocalPath());
	}

	/** The detail screen's download, stopped while it looks the APK up, and resumed. */
	@Test
	public void detailScreenStopsAndResumes() throws Exception {
		Phone.tap(row("社区圈"));
		AppDetailFragment detail = (AppDetailFragment) main.getSupportFragmentManager().findFragmentByTag("AppDetailFragment");
		View screen = detail.getView();
		assertEquals("下载", text(screen, R.id.app_info_text));
		screen.findViewById(R.id.app_info_defult_layout).performClick();
		FBSSoftInfo app = SoftInfoFactory.getSoftInfoBySoftId("1002");
		assertEquals(-1, app.getStatus());
		screen.findViewById(R.id.app_info_click_stop).performClick();
		assertEquals(2, app.getStatus());
		Thread.sleep(1000);
		Phone.waitFor(() -> DownloadTaskManager.getInstance().getTaskCount() == 0);
		assertEquals(2, app.getStatus());
		assertFalse(new File(Phone.app().getCacheDir(), MD5Util.getFileMD5String("stubs/data/xfolder/apk/1002.apk") + ".apk").exists());

		Phone.tap(screen.findViewById(R.id.app_info_click_stop));
		Phone.waitFor(() -> app.getStatus() == 5);
		assertEquals("安装", text(screen, R.id.app_info_text));
		assertTrue(new File(app.getLocalPath()).isFile());

		// A progress report (the stand-in's tiny APKs arrive in one piece) shows on the row and the screen.
		DownloadTaskManager.getInstance().OnProgress(app, 40, 3072);
		assertEquals("40%", text(screen, R.id.app_info_click_progress_text));
		assertEquals("3KB/s", text(screen, R.id.app_info_speed_text));
		assertEquals("40%", text(row("社区圈"), R.id.main_download_list_item_buttontext));
	}

	/** A file at the download path that does not hash to the server's MD5 is deleted and the download fails. */
	@Test
	public void md5MismatchDeletesFileAndFails() throws Exception {
		File stale = new File(Phone.app().getCacheDir(), MD5Util.getFileMD5String("stubs/data/xfolder/apk/1004.apk") + ".apk");
		FileOutputStream out = new FileOutputStream(stale);
		out.write(new byte[4096]);
		out.close();
		Phone.tap(row("安全卫士"));
		View screen = main.getSupportFragmentManager().findFragmentByTag("AppDetailFragment").getView();
		final FBSSoftInfo app = SoftInfoFactory.getSoftInfoBySoftId("1004");
		final List<String> messages = new ArrayList<String>();
		DownloadTaskManager.getInstance().addListenner((info, status, progress, speed, msg) -> messages.add(status + ":" + msg));
		Phone.tap(screen.findViewById(R.id.app_info_defult_layout));
		Phone.waitFor(() -> app.getStatus() == 3);
		assertTrue(messages.contains("3:较验安装包MD5失败"));
		assertFalse(stale.exists());
		assertEquals("下载失败", text(screen, R.id.app_info_speed_text));
	}

	/** With the Wi-Fi-only setting on and Wi-Fi off nothing is queued; with it off the download goes ahead. */
	@Test
	public void wifiOnlySettingWithoutWifiRefuses() throws Exception {
		((WifiManager) Phone.app().getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
		View button = row("微聊").findViewById(R.id.main_download_list_item_button);
		Phone.tap(button);
		assertEquals("当前wifi未连接", ShadowToast.getTextOfLatestToast());
		FBSSoftInfo app = (FBSSoftInfo) button.getTag();
		DownloadTaskManager.getInstance().addTask(app);
		assertEquals(-3, app.getStatus());
		assertTrue(DownloadTaskManager.getInstance().getTaskMap().isEmpty());

		RYCSettingConfigOperator.GetInstance().setWifiOn(false);
		Phone.tap(button);
		assertTrue(DownloadTaskManager.getInstance().getTaskMap().containsKey("1001"));
		Phone.waitFor(() -> app.getStatus() == 5);
	}
}
