package ryc.phone580.cn.Fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ryc.phone580.cn.Catalogue.findText;
import static ryc.phone580.cn.Catalogue.row;
import static ryc.phone580.cn.Catalogue.rows;
import static ryc.phone580.cn.Catalogue.scrollToEnd;
import static ryc.phone580.cn.Catalogue.tap;
import static ryc.phone580.cn.Catalogue.waitFor;

import android.content.ComponentName;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import ryc.phone580.cn.Catalogue;
import ryc.phone580.cn.R;
import ryc.phone580.cn.model.DownloadTaskManager;
import ryc.phone580.cn.model.OnlineSoftList;
import ryc.phone580.cn.model.OnlineSoftManager;
import ryc.phone580.cn.RYCMainActivity;
import ryc.phone580.cn.Data.FBSSoftInfo;
import stubserver.StubServer;

/** The app store (精品应用 on the home tab): its tabs, paging, banner, badge, search, and the app detail it opens. */
@RunWith(RobolectricTestRunner.class)
public class AppStoreTest extends Catalogue {

	@Test
	public void tabsListTheServersAppsPageByPageAndLogTheChoice() throws Exception {
		RYCMainActivity main = Catalogue.startApp();
		SoftDownLoadFragment store = openStore(main);
		ListView boutique = list(store.firstTabFragment);
		assertNotNull(findText(boutique, "微聊"));
		ViewPager banner = (ViewPager) boutique.findViewById(R.id.advertisement_viewpager);
		waitFor(() -> banner.getAdapter().getCount() == 1);

		// 5 boutique apps of stubs/data and 40 more: a first page of 31, then the rest at the footer
		waitFor(() -> {
			scrollToEnd(boutique);
			return rows(boutique).getCount() == 45;
		});
		assertNotNull(findText(boutique, "以上是本页所有应用"));

		tap(findText(store.getView().findViewById(R.id.indicator), "应用"));
		String log = new String(Files.readAllBytes(Catalogue.clickLog().toPath()), StandardCharsets.UTF_8);
		assertTrue(log, log.contains("\"a\":1,\"b\":\"精品\",\"c\":\"应用\""));
		ListView apps = list(store.secondTabFragment);
		assertEquals(31, rows(apps).getCount());
		assertEquals("微聊", ((FBSSoftInfo) rows(apps).getItem(0)).getName());

		// away to 游戏 and back: 精品 builds its view again
		tap(findText(store.getView().findViewById(R.id.indicator), "游戏"));
		list(store.thirdTabFragment);
		tap(findText(store.getView().findViewById(R.id.indicator), "精品"));
		assertNotNull(findText(list(store.firstTabFragment), "微聊"));

		tap(store.getView().findViewById(R.id.ryc_right_raly));
		assertTrue(main.getSupportFragmentManager().findFragmentByTag(SearchFragment.TAG).isVisible());
		main.onBackPressed();
		ShadowLooper.idleMainLooper();
		assertTrue(store.isVisible());
		main.onBackPressed();
		assertEquals(View.GONE, main.findViewById(R.id.fullscreencontent).getVisibility());
	}

	@Test
	public void downloadBadgeCountsRunningDownloads() {
		RYCMainActivity main = Catalogue.startApp();
		SoftDownLoadFragment store = openStore(main);
		ListView boutique = list(store.firstTabFragment);
		View icon = store.getView().findViewById(R.id.ryc_download_icon);
		TextView badge = (TextView) ((ViewGroup) icon.getParent()).getChildAt(1);
		// downloads that other tests left running count too
		int running = DownloadTaskManager.getInstance().getTaskCount();
		assertEquals(running == 0 ? View.GONE : View.VISIBLE, badge.getVisibility());

		// 应用2001 (row 5) has no package on the file server: its download starts, then fails
		((WifiManager) main.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
		assertTrue(row(boutique, 5).findViewById(R.id.main_download_list_item_button).performClick());
		assertEquals(View.VISIBLE, badge.getVisibility());
		assertEquals(String.valueOf(running + 1), badge.getText().toString());
		waitFor(() -> DownloadTaskManager.getInstance().getTaskCount() == running);
		assertEquals(running == 0 ? View.GONE : View.VISIBLE, badge.getVisibility());
	}

	@Test
	public void aFailedListOffersARetry() throws Exception {
		RYCMainActivity main = Catalogue.startApp();
		StubServer.stop();
		tap(main.findViewById(R.id.Boutique_application));
		SoftDownLoadFragment store = (SoftDownLoadFragment) main.getSupportFragmentManager()
				.findFragmentByTag(SoftDownLoadFragment.TAG);
		waitFor(() -> store.firstTabFragment.getView().findViewById(R.id.loading_failed_button) != null);
		StubServer.start();
		tap(store.firstTabFragment.getView().findViewById(R.id.loading_failed_button));
		assertNotNull(findText(list(store.firstTabFragment), "微聊"));
	}

	@Test
	public void aRowOpensTheAppsDetail() {
		// 应用2004 and 安全卫士, an app of the home banner too, are installed on the phone
		for (String pkg : new String[] { "org.example.gen2004", "org.example.guard" })
			shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
					.addActivityIfNotPresent(new ComponentName(pkg, pkg + ".Main"));
		RYCMainActivity main = Catalogue.startApp();
		// the home banner's ads, with their apps' details, have come before the store opens
		waitFor(() -> ((ViewPager) main.findViewById(R.id.viewpager)).getAdapter().getCount() == 3);
		SoftDownLoadFragment store = openStore(main);
		ListView boutique = list(store.firstTabFragment);
		tap(row(boutique, 9));
		AppDetailFragment detail = (AppDetailFragment) main.getSupportFragmentManager()
				.findFragmentByTag(AppDetailFragment.TAG);
		waitFor(() -> detail.getView() != null && shadowOf((WebView) detail.getView().findViewById(R.id.app_info_webview))
				.getLastLoadDataWithBaseURL() != null);
		View page = detail.getView();
		assertEquals("应用2005", text(page, R.id.app_info_name));
		assertEquals("2005次下载", text(page, R.id.app_info_downloadcount));
		assertTrue(text(page, R.id.app_info_size).startsWith("0.01")); // MB, as the server sends it
		assertEquals("下载", text(page, R.id.app_info_text));
		assertTrue(shadowOf((WebView) page.findViewById(R.id.app_info_webview))
				.getLastLoadDataWithBaseURL().data.contains("生成的第2005号应用"));

		main.onBackPressed();
		ShadowLooper.idleMainLooper();
		assertTrue(store.isVisible());
		tap(row(boutique, 8));
		assertEquals("应用2004", text(page, R.id.app_info_name));
		assertEquals("打开", text(page, R.id.app_info_text));

		main.onBackPressed();
		ShadowLooper.idleMainLooper();
		assertEquals("打开", text(row(boutique, 2), R.id.main_download_list_item_buttontext));
		tap(row(boutique, 2));
		assertEquals("安全卫士", text(page, R.id.app_info_name));
		assertEquals("打开", text(page, R.id.app_info_text));

		// the detail follows downloads only while it has a view
		main.getSupportFragmentManager().beginTransaction().detach(detail).commit();
		main.getSupportFragmentManager().executePendingTransactions();
		assertFalse(DownloadTaskManager.getInstance().getListennerList().contains(detail));
		main.getSupportFragmentManager().beginTransaction().attach(detail).commit();
		main.getSupportFragmentManager().executePendingTransactions();
		assertTrue(DownloadTaskManager.getInstance().getListennerList().contains(detail));
	}

	@Test
	public void aPageEndingAtTheLoadedEndAddsOnlyTheAppsAfterIt() throws Exception {
		OnlineSoftList community = OnlineSoftManager.getInstance().getClassOnlineSoftList(10);
		Thread load = new Thread(() -> {
			community.getData(0, 30);
			community.getData(21, 31);
		});
		load.start();
		load.join();
		// a first page of 31, then the 32nd
		assertEquals(32, community.getSoftList().size());
	}

	private static String text(View page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	/** The tab's list, once it has come from the server. */
	private static ListView list(AppListFragment tab) {
		waitFor(() -> tab.getView() != null && tab.getView().findViewById(R.id.main_listview) != null
				&& rows((ListView) tab.getView().findViewById(R.id.main_listview)).getCount() > 0);
		ListView list = (ListView) tab.getView().findViewById(R.id.main_listview);
		scrollToEnd(list);
		return list;
	}
}
