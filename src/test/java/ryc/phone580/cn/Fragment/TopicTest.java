package ryc.phone580.cn.Fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ryc.phone580.cn.Catalogue.findText;
import static ryc.phone580.cn.Catalogue.row;
import static ryc.phone580.cn.Catalogue.rows;
import static ryc.phone580.cn.Catalogue.scrollToEnd;
import static ryc.phone580.cn.Catalogue.tap;
import static ryc.phone580.cn.Catalogue.waitFor;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ryc.phone580.cn.Catalogue;
import ryc.phone580.cn.R;
import ryc.phone580.cn.RYCMainActivity;
import ryc.phone580.cn.UI.UI_AppInfo;
import ryc.phone580.cn.UI.UI_PackageAppList;
import ryc.phone580.cn.model.Phone;

/** The topic packages: the store's 专题 tab (AppListFragment of TYPE_TOPIC), a package's apps, and an app's detail. */
@RunWith(RobolectricTestRunner.class)
public class TopicTest extends Catalogue {

	@Test
	public void packagesPageInAndOpenTheirAppsAndTheirDetail() {
		// every app of 装机必备 is on the phone
		Phone.put("org.example.chat", 12, false);
		Phone.put("org.example.guard", 33, false);
		Phone.put("org.example.maps", 41, false);
		Phone.put("org.example.weather", 15, false);
		RYCMainActivity main = Catalogue.startApp();
		SoftDownLoadFragment store = Catalogue.openStore(main);
		tap(findText(store.getView().findViewById(R.id.indicator), "专题"));
		waitFor(() -> main.findViewById(R.id.main2_listview) != null);
		ListView packages = (ListView) main.findViewById(R.id.main2_listview);
		// 14 packages: a first page of 11, then the rest at the footer
		assertEquals(11, rows(packages).getCount());
		waitFor(() -> {
			scrollToEnd(packages);
			return rows(packages).getCount() == 14;
		});
		assertNotNull(findText(row(packages, 1), "共3款应用"));
		assertLabelOnButton(row(packages, 0), "已添加");
		assertLabelOnButton(row(packages, 1), "下载");

		tap(row(packages, 1));
		Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(UI_PackageAppList.class.getName(), open.getComponent().getClassName());
		UI_PackageAppList apps = Robolectric.buildActivity(UI_PackageAppList.class, open).setup().get();
		waitFor(() -> findText(apps.getSupportActionBar().getCustomView(), "休闲游戏") != null);
		ListView list = (ListView) apps.findViewById(R.id.main_listview);
		waitFor(() -> list.getAdapter() != null);
		scrollToEnd(list);
		assertEquals(3, list.getAdapter().getCount());
		assertNotNull(findText(row(list, 1), "赛车狂飙"));

		tap(row(list, 1));
		Intent detail = shadowOf(apps).getNextStartedActivity();
		assertEquals(UI_AppInfo.class.getName(), detail.getComponent().getClassName());
		UI_AppInfo info = Robolectric.buildActivity(UI_AppInfo.class, detail).setup().get();
		assertEquals("赛车狂飙", ((TextView) info.findViewById(R.id.app_info_name)).getText().toString());
		assertEquals("11200次下载", ((TextView) info.findViewById(R.id.app_info_downloadcount)).getText().toString());
		assertEquals("下载", ((TextView) info.findViewById(R.id.app_info_text)).getText().toString());
		WebView page = (WebView) info.findViewById(R.id.app_info_webview);
		waitFor(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
		assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("赛车狂飙"));

		tap(info.getSupportActionBar().getCustomView().findViewById(R.id.action_bar_item3_img1));
		assertEquals(UI_PackageAppList.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());
		assertTrue(info.isFinishing());
	}

	/** The row's button shows its label, drawn above it: later in the frame and no lower. */
	private static void assertLabelOnButton(View row, String label) {
		View button = row.findViewById(R.id.main_download_list_item_button);
		TextView text = (TextView) row.findViewById(R.id.main_download_list_item_buttontext);
		assertEquals(label, text.getText().toString());
		ViewGroup frame = (ViewGroup) button.getParent();
		assertTrue(frame.indexOfChild(text) > frame.indexOfChild(button));
		assertTrue(text.getZ() >= button.getZ());
	}
}
