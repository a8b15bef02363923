package ryc.phone580.cn.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ryc.phone580.cn.Catalogue.findText;
import static ryc.phone580.cn.Catalogue.row;
import static ryc.phone580.cn.Catalogue.rows;
import static ryc.phone580.cn.Catalogue.root;
import static ryc.phone580.cn.Catalogue.scrollToEnd;
import static ryc.phone580.cn.Catalogue.searchPagesAndClears;
import static ryc.phone580.cn.Catalogue.tap;
import static ryc.phone580.cn.Catalogue.waitFor;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import ryc.phone580.cn.Activitymain;
import ryc.phone580.cn.Catalogue;
import ryc.phone580.cn.Fragment.SoftDownLoadFragment;
import ryc.phone580.cn.RYCMainActivity;
import ryc.phone580.cn.Data.FBSSoftInfo;
import ryc.phone580.cn.R;
import ryc.phone580.cn.model.DownloadTaskManager;
import ryc.phone580.cn.model.OnlineSoftManager;
import stubserver.StubServer;

/** The categories: the store's 分类 tab (ClassFragment), UI_ClassApp with its list, search, details, download list and back. */
@RunWith(RobolectricTestRunner.class)
public class CategoryTest extends Catalogue {

	@Test
	public void aClassListsItsAppsFromTheServerAndLeadsOn() {
		RYCMainActivity main = Catalogue.startApp();
		SoftDownLoadFragment store = Catalogue.openStore(main);
		tap(findText(store.getView().findViewById(R.id.indicator), "分类"));
		waitFor(() -> main.findViewById(R.id.gl_app_class) != null);
		GridView apps = (GridView) main.findViewById(R.id.gl_app_class);

		// 聊天通讯 (class 3) lists the chat app, not the mini apps; its row opens the app's detail
		View chat = apps.getAdapter().getView(3, null, apps);
		assertNotNull(findText(chat, "聊天通讯"));
		assertTrue(chat.performClick());
		UI_ClassApp chatApps = Robolectric.buildActivity(UI_ClassApp.class, shadowOf(main).getNextStartedActivity()).setup().get();
		ListView chatList = list(chatApps);
		assertEquals(1, rows(chatList).getCount());
		tap(row(chatList, 0));
		Intent detail = shadowOf(chatApps).getNextStartedActivity();
		assertEquals(UI_ClassApp.class.getName(), detail.getStringExtra("class"));
		UI_AppInfo info = Robolectric.buildActivity(UI_AppInfo.class, detail).setup().get();
		assertEquals("微聊", ((TextView) info.findViewById(R.id.app_info_name)).getText().toString());

		View community = apps.getAdapter().getView(0, null, apps);
		assertNotNull(findText(community, "网络社区"));
		assertTrue(community.performClick());
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(UI_ClassApp.class.getName(), open.getComponent().getClassName());
		assertEquals(10, open.getIntExtra("type", 0));

		UI_ClassApp classApp = Robolectric.buildActivity(UI_ClassApp.class, open).setup().get();
		View bar = classApp.getSupportActionBar().getCustomView();
		assertEquals("网络社区", ((TextView) bar.findViewById(R.id.actionbar_item4_text)).getText().toString());
		ListView list = list(classApp);
		// 社区圈 and 40 more apps of class 10: a first page of 31, then the rest at the footer
		assertNotNull(findText(list, "社区圈"));
		waitFor(() -> {
			scrollToEnd(list);
			return rows(list).getCount() == 41;
		});

		View downloads = bar.findViewById(R.id.actionbar_item4_img2);
		TextView badge = (TextView) ((ViewGroup) downloads.getParent()).getChildAt(1);
		// downloads that other tests left running count too
		int running = DownloadTaskManager.getInstance().getTaskCount();
		assertEquals(running == 0 ? View.GONE : View.VISIBLE, badge.getVisibility());
		// 应用2003 (row 3) has no package on the file server: its download starts, then fails
		((WifiManager) classApp.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
		assertTrue(row(list, 3).findViewById(R.id.main_download_list_item_button).performClick());
		assertEquals(View.VISIBLE, badge.getVisibility());
		assertEquals(String.valueOf(running + 1), badge.getText().toString());
		waitFor(() -> DownloadTaskManager.getInstance().getTaskCount() == running);
		assertEquals(running == 0 ? View.GONE : View.VISIBLE, badge.getVisibility());

		tap(bar.findViewById(R.id.actionbar_item4_img3));
		Intent search = shadowOf(classApp).getNextStartedActivity();
		assertEquals(UI_Search_Net.class.getName(), search.getComponent().getClassName());
		assertEquals(UI_ClassApp.class.getName(), search.getStringExtra("classname"));

		tap(downloads);
		Intent downloadList = shadowOf(classApp).getNextStartedActivity();
		assertEquals(UI_DownloadList.class.getName(), downloadList.getComponent().getClassName());
		UI_DownloadList listScreen = Robolectric.buildActivity(UI_DownloadList.class, downloadList).setup().get();
		assertNotNull(findText(listScreen.getSupportActionBar().getCustomView(), "下载列表"));

		tap(bar.findViewById(R.id.actionbar_item4_img1));
		assertEquals(Activitymain.class.getName(), shadowOf(classApp).getNextStartedActivity().getComponent().getClassName());
		assertTrue(classApp.isFinishing());
	}

	@Test
	public void aFailedClassListOffersARetry() throws Exception {
		StubServer.stop();
		UI_ClassApp classApp = Robolectric.buildActivity(UI_ClassApp.class,
				new Intent().putExtra("type", 14).putExtra("name", "休闲益智")).setup().get();
		waitFor(() -> classApp.findViewById(R.id.loading_failed_button) != null);
		// meanwhile the detail of one of its apps failed too, as the home banner's may
		Thread detail = new Thread(() -> OnlineSoftManager.getInstance().getDetail("1009", ""));
		detail.start();
		detail.join();
		StubServer.start();
		tap(classApp.findViewById(R.id.loading_failed_button));
		assertEquals("消消乐", ((FBSSoftInfo) rows(list(classApp)).getItem(0)).getName());
	}

	@Test
	public void searchFromAClassListsMatchesPageByPage() {
		UI_Search_Net search = Robolectric.buildActivity(UI_Search_Net.class,
				new Intent().putExtra("classname", UI_ClassApp.class.getName())).setup().get();
		ListView results = searchPagesAndClears(root(search));
		// a result opens the app's detail, which returns to the search screen
		tap(row(results, 0));
		Intent detail = shadowOf(search).getNextStartedActivity();
		assertEquals(UI_Search_Net.class.getName(), detail.getStringExtra("class"));
		UI_AppInfo info = Robolectric.buildActivity(UI_AppInfo.class, detail).setup().get();
		assertEquals(((FBSSoftInfo) rows(results).getItem(0)).getName(),
				((TextView) info.findViewById(R.id.app_info_name)).getText().toString());

		search.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
		assertEquals(UI_ClassApp.class.getName(), shadowOf(search).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void closedScreensAndADetailWithoutAnAppFollowNoDownloads() {
		ActivityController<UI_ClassApp> classApp = Robolectric.buildActivity(UI_ClassApp.class,
				new Intent().putExtra("type", 10).putExtra("name", "网络社区")).setup();
		// 应用2003 (row 3) has no package on the file server
		tap(row(list(classApp.get()), 3));
		Intent detail = shadowOf(classApp.get()).getNextStartedActivity();
		ActivityController<UI_AppInfo> closed = Robolectric.buildActivity(UI_AppInfo.class, detail).setup();
		View downloads = classApp.get().getSupportActionBar().getCustomView().findViewById(R.id.actionbar_item4_img2);
		TextView badge = (TextView) ((ViewGroup) downloads.getParent()).getChildAt(1);
		String count = badge.getText().toString();
		classApp.pause().stop().destroy();
		closed.pause().stop().destroy();
		assertFalse(DownloadTaskManager.getInstance().getListennerList().contains(closed.get()));

		// a detail opened with no app, then 应用2003's again, whose download the closed screens don't follow
		Robolectric.buildActivity(UI_AppInfo.class, new Intent()).setup();
		UI_AppInfo info = Robolectric.buildActivity(UI_AppInfo.class, detail).setup().get();
		int running = DownloadTaskManager.getInstance().getTaskCount();
		((WifiManager) info.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
		tap(info.findViewById(R.id.app_info_defult_layout));
		assertEquals(count, badge.getText().toString());
		waitFor(() -> DownloadTaskManager.getInstance().getTaskCount() == running);
	}

	/** The class list, once it has come from the server. */
	private static ListView list(UI_ClassApp classApp) {
		waitFor(() -> classApp.findViewById(R.id.main_listview) != null
				&& rows((ListView) classApp.findViewById(R.id.main_listview)).getCount() > 0);
		ListView list = (ListView) classApp.findViewById(R.id.main_listview);
		scrollToEnd(list);
		return list;
	}
}
