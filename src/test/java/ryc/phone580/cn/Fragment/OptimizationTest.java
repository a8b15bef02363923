package ryc.phone580.cn.Fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import ryc.phone580.cn.R;
import ryc.phone580.cn.RYCMainActivity;
import ryc.phone580.cn.Adapter.LocalUpdateAdapter;
import ryc.phone580.cn.Data.FBSSoftInfo;
import ryc.phone580.cn.Data.SelectApp;
import ryc.phone580.cn.MyWidget.Button_scale;
import ryc.phone580.cn.OrderSqlite.RYCSettingConfigOperator;
import ryc.phone580.cn.ServerTest;
import ryc.phone580.cn.model.OptimizationManager;
import ryc.phone580.cn.model.Phone;
import stubserver.StubServer;

/** Phone optimisation: the update tab (apps with newer versions in the store) and the uninstall tab. */
@RunWith(RobolectricTestRunner.class)
public class OptimizationTest extends ServerTest {
	RYCMainActivity main;
	ActivityController<RYCMainActivity> controller;

	/** On the phone before the app starts: an old chat (store: 12), a current forum, an old system ledger (store: 20). */
	@Before
	public void phone() throws Exception {
		Phone.put("org.example.chat", 5, false);
		Phone.put("org.example.forum", 7, false);
		Phone.put("org.example.ledger", 1, true);
		Phone.freshStart();
	}

	void open() {
		start();
		Phone.tap(main.findViewById(R.id.phone_optimization));
	}

	void start() {
		main = (controller = Robolectric.buildActivity(RYCMainActivity.class).setup()).get();
		RYCSettingConfigOperator.GetInstance().setLoadOn(false);
	}

	static View row(ListView list, String name) {
		shadowOf(list).populateItems();
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView text = (TextView) list.getChildAt(i).findViewById(R.id.main_download_list_item_name);
			if (text != null && text.getText().toString().equals(name))
				return list.getChildAt(i);
		}
		return null;
	}

	ListView list(int id, int rows) throws InterruptedException {
		Phone.waitFor(() -> main.findViewById(id) != null && ((ListView) main.findViewById(id)).getCount() == rows);
		return (ListView) main.findViewById(id);
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	@Test
	public void updateTabListsNewerVersionsUpdatesOneAndDropsUninstalled() throws Exception {
		open();
		ListView updates = list(R.id.softupdatelistview, 1);
		View row = row(updates, "微聊");
		assertEquals("更新", text(row, R.id.main_download_list_item_buttontext));
		Phone.tap(row.findViewById(R.id.main_download_list_item_button));
		final FBSSoftInfo app = (FBSSoftInfo) row.findViewById(R.id.main_download_list_item_button).getTag();
		Phone.waitFor(() -> app.getStatus() == 5);
		assertEquals("安装", text(row, R.id.main_download_list_item_buttontext));

		Phone.removed("org.example.chat");
		list(R.id.softupdatelistview, 0);
	}

	@Test
	public void failedUpdateListOffersRetry() throws Exception {
		start();
		StubServer.stop();
		try {
			Phone.tap(main.findViewById(R.id.phone_optimization));
			Phone.waitFor(() -> main.findViewById(R.id.ryc_update_fail_rlay) != null && main.findViewById(R.id.ryc_update_fail_rlay).isShown());
		} finally {
			StubServer.start();
		}
		Phone.tap(main.findViewById(R.id.update_failed_button));
		list(R.id.softupdatelistview, 1);
		assertEquals(View.GONE, main.findViewById(R.id.ryc_update_fail_rlay).getVisibility());
	}

	@Test
	public void uninstallTabListsUserAppsAndFollowsPackageChanges() throws Exception {
		open();
		Phone.waitFor(() -> main.findViewById(R.id.uninstalllistview) != null
				&& row((ListView) main.findViewById(R.id.uninstalllistview), "org.example.chat") != null);
		final ListView apps = (ListView) main.findViewById(R.id.uninstalllistview);
		assertNotNull(row(apps, "org.example.forum"));
		assertNull(row(apps, "org.example.ledger"));
		Phone.tap(row(apps, "org.example.chat").findViewById(R.id.main_download_list_item_button));
		Intent uninstall = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
		assertEquals("package:org.example.chat", uninstall.getDataString());

		Phone.removed("org.example.chat");
		Phone.waitFor(() -> row(apps, "org.example.chat") == null);
		Phone.installed("org.example.weather", 15);
		Phone.waitFor(() -> row(apps, "org.example.weather") != null);
	}

	static int receivers(Class<?> type) {
		int n = 0;
		for (ShadowApplication.Wrapper w : shadowOf(Phone.app()).getRegisteredReceivers())
			n += type.isInstance(w.broadcastReceiver) ? 1 : 0;
		return n;
	}

	/** Each tab's package receiver lives with its view: one while it is shown, none once it is gone. */
	@Test
	public void tabReceiversLiveWithTheirViews() throws Exception {
		open();
		list(R.id.softupdatelistview, 1);
		FragmentManager tabs = main.getSupportFragmentManager().findFragmentByTag("OptimizationFragment").getChildFragmentManager();
		for (Fragment tab : tabs.getFragments())
			tabs.beginTransaction().detach(tab).attach(tab).commit();
		tabs.executePendingTransactions();
		assertEquals(1, receivers(SoftUpdataFragment.MyReceiver.class));
		assertEquals(1, receivers(UninstallFragment.MyInstalledReceiver.class));
		controller.destroy();
		assertEquals(0, receivers(SoftUpdataFragment.MyReceiver.class) + receivers(UninstallFragment.MyInstalledReceiver.class));
	}

	/** LocalUpdateAdapter (batch update; nothing in the app uses it) in the update list's place. */
	@Test
	public void batchUpdateAdapterUpdatesTheSelectedApps() throws Exception {
		Phone.put("org.example.ledger", 1, false);
		Phone.freshStart();
		open();
		ListView updates = list(R.id.softupdatelistview, 2);
		List<SelectApp> apps = new ArrayList<SelectApp>();
		for (FBSSoftInfo app : OptimizationManager.getInstance().getUpdateList(true))
			apps.add(new SelectApp(app));
		ImageView selectAll = new ImageView(main);
		Button_scale batch = new Button_scale(main, null);
		((ViewGroup) updates.getParent()).addView(batch);
		updates.setAdapter(new LocalUpdateAdapter(apps, main, selectAll, batch));

		Phone.tap(batch);
		assertEquals("请至少选择一项可更新应用", ShadowToast.getTextOfLatestToast());
		selectAll.performClick();
		Phone.tap(batch);
		Phone.waitFor(() -> apps.get(0).App.getStatus() == 5 && apps.get(1).App.getStatus() == 5);
		shadowOf(updates).populateItems();
		assertEquals("已更新", text(updates.getChildAt(0), R.id.package_listview_item_buttontext));
		assertNotNull(apps.get(1).App.getLocalPath());
	}
}
