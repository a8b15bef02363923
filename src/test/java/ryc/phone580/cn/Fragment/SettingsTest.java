package ryc.phone580.cn.Fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ryc.phone580.cn.Catalogue.waitFor;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TabHost;
import android.widget.TextView;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import ryc.phone580.cn.Catalogue;
import ryc.phone580.cn.Data.ADType;
import ryc.phone580.cn.Data.FBSSoftInfo;
import ryc.phone580.cn.OrderSqlite.RYCSettingConfigOperator;
import ryc.phone580.cn.R;
import ryc.phone580.cn.RYCMainActivity;
import ryc.phone580.cn.ServerTest;
import ryc.phone580.cn.model.DownloadTaskManager;
import ryc.phone580.cn.model.OnlineSoftManager;
import ryc.phone580.cn.model.Phone;
import ryc.phone580.cn.tools.MD5Util;

/** The settings tab: its two switches, the download path, the about dialog, saved in the config database. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends ServerTest {

	@Before
	public void freshStart() throws Exception {
		Phone.freshStart();
	}

	@After
	public void dropDownloads() {
		DownloadTaskManager.getInstance().Destroy();
	}

	/** The app's start, once the home tab's banner has loaded (its fetch must not outlive the test). */
	public static RYCMainActivity startApp() {
		RYCMainActivity main = Catalogue.startApp();
		waitFor(() -> !OnlineSoftManager.getInstance().getADInfoList(ADType.TYPE.MAIN_AD).isEmpty());
		ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
		return main;
	}

	static View settingTab(RYCMainActivity main) {
		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag("setting");
		ShadowLooper.idleMainLooper();
		return main.getSupportFragmentManager().findFragmentByTag("setting").getView();
	}

	static int icon(View tab, int id) {
		return shadowOf(tab.findViewById(id).getBackground()).getCreatedFromResId();
	}

	static FBSSoftInfo selfUpdate() throws Exception {
		FBSSoftInfo soft = new FBSSoftInfo();
		soft.setSoftId("-100");
		soft.setName("任意窗V1.0.2");
		soft.setAPK_URL("http://www.appstore.example:8082/xfolder/update/RYC_1.0.2.apk");
		soft.setMD5(MD5Util.getFileMD5String(new File("stubs/data/xfolder/update/RYC_1.0.2.apk").getPath()));
		return soft;
	}

	@Test
	public void settingsAreSavedAndInForceAfterRestart() throws Exception {
		View tab = settingTab(startApp());
		assertEquals(R.drawable.setting_ryc_btn_on, icon(tab, R.id.setting_wifi_on));
		assertEquals(R.drawable.setting_ryc_btn_on, icon(tab, R.id.setting_dload_on));
		tab.findViewById(R.id.setting_wifi_on).performClick();
		tab.findViewById(R.id.setting_dload_on).performClick();
		assertEquals(R.drawable.setting_ryc_btn_off, icon(tab, R.id.setting_wifi_on));
		assertEquals(R.drawable.setting_ryc_btn_off, icon(tab, R.id.setting_dload_on));

		// The path dialog offers its three choices, one checked at a time.
		tab.findViewById(R.id.choose_path_layout).performClick();
		Dialog paths = ShadowDialog.getLatestDialog();
		CheckBox sd = (CheckBox) paths.findViewById(R.id.cb_sd);
		CheckBox memory = (CheckBox) paths.findViewById(R.id.cb_memory);
		CheckBox byDefault = (CheckBox) paths.findViewById(R.id.cb_default);
		assertTrue(byDefault.isChecked());
		sd.performClick();
		memory.performClick();
		assertFalse(sd.isChecked());
		assertFalse(byDefault.isChecked());
		assertEquals("手机内存", ((TextView) tab.findViewById(R.id.setting_dload_path)).getText().toString());
		paths.dismiss();
		ShadowLooper.idleMainLooper();
		RYCSettingConfigOperator config = RYCSettingConfigOperator.GetInstance();
		assertEquals("false", config.query("setting_wifi_config", null));
		assertEquals("false", config.query("setting_dload_config", null));
		assertEquals("手机内存", config.query("setting_dload_path", null));

		// A restart starts with nothing in memory: the settings come back from the database.
		config.setWifiOn(true);
		config.setLoadOn(true);
		config.setMdLoadPath(null);
		tab = settingTab(startApp());
		assertEquals(R.drawable.setting_ryc_btn_off, icon(tab, R.id.setting_wifi_on));
		assertEquals(R.drawable.setting_ryc_btn_off, icon(tab, R.id.setting_dload_on));
		tab.findViewById(R.id.choose_path_layout).performClick();
		assertTrue(((CheckBox) ShadowDialog.getLatestDialog().findViewById(R.id.cb_memory)).isChecked());
		ShadowDialog.getLatestDialog().dismiss();

		// Without Wi-Fi a download still starts; once finished it waits to be installed by hand.
		Application app = RuntimeEnvironment.getApplication();
		((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
		FBSSoftInfo soft = selfUpdate();
		List<Integer> statuses = Phone.statusesOf(soft);
		DownloadTaskManager.getInstance().addTask(soft);
		waitFor(() -> statuses.contains(5));
		assertFalse(statuses.contains(7));
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void byDefaultNoDownloadWithoutWifiAndAboutShowsVersion() throws Exception {
		RYCMainActivity main = startApp();
		View tab = settingTab(main);
		assertEquals("应用默认位置", RYCSettingConfigOperator.GetInstance().getMdLoadPath());
		((WifiManager) main.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
		DownloadTaskManager.getInstance().addTask(selfUpdate());
		assertEquals("当前wifi未连接", ShadowToast.getTextOfLatestToast());
		assertTrue(DownloadTaskManager.getInstance().getTaskMap().isEmpty());

		tab.findViewById(R.id.setting_about_us).performClick();
		Dialog about = ShadowDialog.getLatestDialog();
		assertTrue(about.isShowing());
		assertEquals("当前版本：1.0.1",
				((TextView) about.findViewById(R.id.setting_about_version_name)).getText().toString());
	}
}
