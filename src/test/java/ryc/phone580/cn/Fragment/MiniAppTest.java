package ryc.phone580.cn.Fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ryc.phone580.cn.Catalogue.findText;
import static ryc.phone580.cn.Catalogue.rows;
import static ryc.phone580.cn.Catalogue.scrollToEnd;
import static ryc.phone580.cn.Catalogue.tap;
import static ryc.phone580.cn.Catalogue.waitFor;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ryc.phone580.cn.Catalogue;
import ryc.phone580.cn.R;
import ryc.phone580.cn.RYCMainActivity;
import ryc.phone580.cn.model.DownloadTaskManager;
import stubserver.StubServer;

/** 迷你应用 on the home tab: the server's mini apps, their banner, and the grid of those already installed. */
@RunWith(RobolectricTestRunner.class)
public class MiniAppTest extends Catalogue {

	@Test
	public void listsTheServersMiniAppsWithBannerAndOpensAnInstalledOne() {
		// 应用2002 and 天气, an app of the home banner too, are installed on the phone
		ComponentName launcher = new ComponentName("org.example.gen2002", "org.example.gen2002.Main");
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(launcher);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(launcher, filter);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.addActivityIfNotPresent(new ComponentName("org.example.weather", "org.example.weather.Main"));

		RYCMainActivity main = Catalogue.startApp();
		// the home banner's ads, with their apps' details, have come before the mini apps open
		waitFor(() -> ((ViewPager) main.findViewById(R.id.viewpager)).getAdapter().getCount() == 3);
		MiniAppFragment mini = open(main);
		ListView list = (ListView) mini.getView().findViewById(R.id.miniapp_listview);
		waitFor(() -> list.getVisibility() == View.VISIBLE);
		// 43 mini apps: a first page of 31, then the rest at the footer; the installed ones in the grid
		// (another test may have installed one more of them)
		GridView installed = (GridView) list.findViewById(R.id.offline_app_gridview);
		assertEquals(31, rows(list).getCount() + installed.getAdapter().getCount());
		waitFor(() -> {
			scrollToEnd(list);
			return rows(list).getCount() + installed.getAdapter().getCount() == 43;
		});
		assertNotNull(findText(list, "未下载的应用(" + rows(list).getCount() + ")"));
		assertNotNull(findText(list, "以上是本页所有应用"));
		ViewPager banner = (ViewPager) list.findViewById(R.id.advertisement_viewpager);
		waitFor(() -> banner.getAdapter().getCount() == 1);

		assertNotNull(findText(installed.getAdapter().getView(0, null, installed), "天气"));
		View cell = installed.getAdapter().getView(1, null, installed);
		assertNotNull(findText(cell, "应用2002"));
		assertEquals(true, cell.performClick());
		Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(launcher, opened.getComponent());
	}

	@Test
	public void aFailedListOffersARetryAndALoadedListShowsAtOnce() throws Exception {
		StubServer.stop();
		MiniAppFragment mini = open(Catalogue.startApp());
		View fail = mini.getView().findViewById(R.id.miniapp_fail);
		waitFor(() -> fail.getVisibility() == View.VISIBLE);
		ListView list = (ListView) mini.getView().findViewById(R.id.miniapp_listview);
		assertEquals(View.GONE, list.getVisibility());
		StubServer.start();
		tap(fail.findViewById(R.id.loading_failed_button));
		waitFor(() -> list.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, fail.getVisibility());

		// the app started again while the list is still loaded
		MiniAppFragment again = open(Catalogue.startApp());
		assertEquals(View.VISIBLE, again.getView().findViewById(R.id.miniapp_listview).getVisibility());
		assertEquals(View.GONE, again.getView().findViewById(R.id.mini_progress_container).getVisibility());
	}

	@Test
	public void theListBuildsAgainWhenItsViewIsMadeAgain() {
		RYCMainActivity main = Catalogue.startApp();
		MiniAppFragment mini = open(main);
		ListView old = (ListView) mini.getView().findViewById(R.id.miniapp_listview);
		waitFor(() -> old.getVisibility() == View.VISIBLE);
		scrollToEnd(old);
		// the view goes, as on leaving for the back stack; the old rows take no more download callbacks
		main.getSupportFragmentManager().beginTransaction().detach(mini).commit();
		main.getSupportFragmentManager().executePendingTransactions();
		assertFalse(DownloadTaskManager.getInstance().getListennerList().contains(rows(old)));
		main.getSupportFragmentManager().beginTransaction().attach(mini).commit();
		main.getSupportFragmentManager().executePendingTransactions();
		ListView list = (ListView) mini.getView().findViewById(R.id.miniapp_listview);
		assertEquals(View.VISIBLE, list.getVisibility());
		scrollToEnd(list);
		assertNotNull(findText(list, "未下载的应用(" + rows(list).getCount() + ")"));
		assertTrue(DownloadTaskManager.getInstance().getListennerList().contains(rows(list)));
	}

	private static MiniAppFragment open(RYCMainActivity main) {
		tap(main.findViewById(R.id.Mini_application));
		return (MiniAppFragment) main.getSupportFragmentManager().findFragmentByTag(MiniAppFragment.TAG);
	}
}
