package ryc.phone580.cn.Fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ryc.phone580.cn.Catalogue.tap;
import static ryc.phone580.cn.Catalogue.waitFor;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.LockSupport;

import com.zenbevio.ytmall.activity.YT_Main;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import ryc.phone580.cn.Catalogue;
import ryc.phone580.cn.R;
import ryc.phone580.cn.RYCMainActivity;
import ryc.phone580.cn.WelcomeActivity;
import ryc.phone580.cn.Data.ADType;
import ryc.phone580.cn.model.OnlineSoftManager;
import stubserver.StubServer;

/** The home tab: its ad banner from the ad server and its buttons. */
@RunWith(RobolectricTestRunner.class)
public class HomeTabTest extends Catalogue {

	@Test
	public void bannerShowsTheServersAdsFollowsItsDotsAndOpensTheAdsApp() {
		RYCMainActivity main = Catalogue.startApp();
		final ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager);
		waitFor(() -> pager.getAdapter().getCount() == 3);
		ImageView[] dots = dots(main);
		assertEquals(View.VISIBLE, dots[2].getVisibility());
		assertEquals(View.GONE, dots[3].getVisibility());

		assertTrue(dots[2].performClick());
		assertEquals(2, pager.getCurrentItem());
		assertFalse(dots[2].isEnabled());
		assertTrue(dots[0].isEnabled());
		waitFor(() -> pager.getCurrentItem() != 2);
		assertFalse(dots[pager.getCurrentItem()].isEnabled());
		assertTrue(dots[2].isEnabled());

		pager.setCurrentItem(0);
		tap(page(pager, 0));
		AppDetailFragment detail = (AppDetailFragment) main.getSupportFragmentManager().findFragmentByTag("AppDetailFragment");
		waitFor(() -> detail.getView() != null && shadowOf((WebView) detail.getView().findViewById(R.id.app_info_webview))
				.getLastLoadDataWithBaseURL() != null);
		assertEquals("安全卫士", ((TextView) detail.getView().findViewById(R.id.app_info_name)).getText().toString());
		assertTrue(shadowOf((WebView) detail.getView().findViewById(R.id.app_info_webview)).getLastLoadDataWithBaseURL().data
				.contains("安全卫士"));

		// An ad with neither an href type nor a type has no target: its page opens nothing.
		main.onBackPressed();
		View fullScreen = main.findViewById(R.id.fullscreencontent);
		assertEquals(View.GONE, fullScreen.getVisibility());
		OnlineSoftManager.getInstance().getADInfoList(ADType.TYPE.MAIN_AD).get(1).setHrefType("");
		pager.setCurrentItem(1);
		tap(page(pager, 1));
		assertEquals(View.GONE, fullScreen.getVisibility());

		// started again while the ads are still loaded: the banner shows them at once, also after the
		// network state that the phone sends on registration
		RYCMainActivity again = Catalogue.startApp();
		again.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		ShadowLooper.idleMainLooper();
		ViewPager banner = (ViewPager) again.findViewById(R.id.viewpager);
		assertEquals(3, banner.getAdapter().getCount());
		BitmapDrawable ad = (BitmapDrawable) ((ImageView) page(banner, 0)).getDrawable();
		assertNotEquals(again.getResources().getDisplayMetrics().heightPixels * 2 / 7, ad.getBitmap().getHeight());

		// and again without network: the loaded ads give way to the no-network page
		shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		RYCMainActivity offline = Catalogue.startApp();
		offline.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		ShadowLooper.idleMainLooper();
		BitmapDrawable noNetwork = (BitmapDrawable) ((ImageView) page((ViewPager) offline.findViewById(R.id.viewpager), 0)).getDrawable();
		assertEquals(offline.getResources().getDisplayMetrics().heightPixels * 2 / 7, noNetwork.getBitmap().getHeight());
	}

	@Test
	public void withoutNetworkTheBannerShowsTheNoNetworkPage() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		RYCMainActivity main = Catalogue.startApp();
		main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		ShadowLooper.idleMainLooper();

		ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager);
		assertEquals(1, pager.getAdapter().getCount());
		// the no-network picture, scaled to the banner
		BitmapDrawable image = (BitmapDrawable) ((ImageView) page(pager, 0)).getDrawable();
		DisplayMetrics screen = main.getResources().getDisplayMetrics();
		assertEquals(screen.heightPixels * 2 / 7, image.getBitmap().getHeight());
		assertEquals(View.GONE, dots(main)[0].getVisibility());
		assertTrue(OnlineSoftManager.getInstance().getADInfoList(ADType.TYPE.MAIN_AD).isEmpty());
	}

	@Test
	public void bannerTakesMoreAdsThanDotsAndNone() {
		List<Map<String, String>> ads = StubServer.ads();
		List<Map<String, String>> given = new ArrayList<>(ads);
		try {
			ads.addAll(0, Collections.nCopies(4, ads.get(0)));
			RYCMainActivity main = Catalogue.startApp();
			ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager);
			waitFor(() -> pager.getAdapter().getCount() == 7);
			assertEquals(View.VISIBLE, dots(main)[5].getVisibility());
			pager.setCurrentItem(6);
			assertEquals(6, pager.getCurrentItem());

			// none, also after the network state that the phone sends on registration: the banner stays empty, still running
			ads.removeIf(ad -> ad.get("code").equals("RYC_PICS"));
			forgetLoadedLists();
			RYCMainActivity empty = Catalogue.startApp();
			long scrolling = autoScrolls();
			empty.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
			pass(7000);
			assertEquals(0, ((ViewPager) empty.findViewById(R.id.viewpager)).getAdapter().getCount());
			assertEquals(scrolling, autoScrolls());
		} finally {
			ads.clear();
			ads.addAll(given);
		}
	}

	/** Closed before its ads arrive: the banner stops scrolling, and the late answer is not fetched again. */
	@Test
	public void closingTheMainScreenEndsTheBannersWork() {
		long scrolling = autoScrolls();
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		ShadowLooper.idleMainLooper(3000, TimeUnit.MILLISECONDS);
		ActivityController<RYCMainActivity> main = Robolectric.buildActivity(RYCMainActivity.class,
				shadowOf(welcome).getNextStartedActivity()).setup();
		assertEquals(scrolling + 1, autoScrolls());
		main.pause().stop().destroy();
		waitFor(() -> autoScrolls() == scrolling);
		waitFor(() -> !OnlineSoftManager.getInstance().getADInfoList(ADType.TYPE.MAIN_AD).isEmpty());
		Object loaded = OnlineSoftManager.getInstance().getADInfoList(ADType.TYPE.MAIN_AD);
		pass(2000);
		assertTrue(loaded == OnlineSoftManager.getInstance().getADInfoList(ADType.TYPE.MAIN_AD));
	}

	@Test
	public void homeButtonsOpenTheirScreens() {
		RYCMainActivity main = Catalogue.startApp();
		assertOpens(main, R.id.Boutique_application, SoftDownLoadFragment.class);
		assertOpens(main, R.id.phone_optimization, OptimizationFragment.class);
		assertOpens(main, R.id.Mini_application, MiniAppFragment.class);
		assertOpens(main, R.id.lottery, BookFragment.class);

		tap(main.findViewById(R.id.top_up));
		assertEquals(YT_Main.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		tap(main.findViewById(R.id.Harassment_to_intercept));
		assertEquals(View.GONE, main.findViewById(R.id.fullscreencontent).getVisibility());
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	private static void assertOpens(RYCMainActivity main, int button, Class<? extends BaseFragment> screen) {
		tap(main.findViewById(button));
		BaseFragment shown = (BaseFragment) main.getSupportFragmentManager().findFragmentByTag(screen.getSimpleName());
		assertNotNull(screen.getSimpleName(), shown);
		assertTrue(shown.isVisible());
		assertEquals(View.VISIBLE, main.findViewById(R.id.fullscreencontent).getVisibility());
		main.onBackPressed();
		ShadowLooper.idleMainLooper();
		assertEquals(View.GONE, main.findViewById(R.id.fullscreencontent).getVisibility());
	}

	private static ImageView[] dots(RYCMainActivity main) {
		int[] ids = { R.id.ryc_doc0, R.id.ryc_doc1, R.id.ryc_doc2, R.id.ryc_doc3, R.id.ryc_doc4, R.id.ryc_doc5 };
		ImageView[] dots = new ImageView[ids.length];
		for (int i = 0; i < ids.length; i++)
			dots[i] = (ImageView) main.findViewById(ids[i]);
		return dots;
	}

	private static long autoScrolls() {
		return Thread.getAllStackTraces().keySet().stream()
				.filter(t -> t instanceof Index_Fragment.AutoScrollThread && t.isAlive()).count();
	}

	/** Runs the main looper for ms of real time. */
	private static void pass(long ms) {
		for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; LockSupport.parkNanos(50000000))
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
	}

	/** The page the pager holds for position, found by where the pager lays it out. */
	private static View page(ViewPager pager, int position) {
		pager.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
		pager.layout(0, 0, 480, 200);
		for (int i = 0; i < pager.getChildCount(); i++)
			if (pager.getChildAt(i).getLeft() == position * 480)
				return pager.getChildAt(i);
		throw new AssertionError("no page " + position);
	}
}
