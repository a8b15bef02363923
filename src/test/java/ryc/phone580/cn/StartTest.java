package ryc.phone580.cn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import ryc.phone580.cn.Fragment.Index_Fragment;

/** The app's start: WelcomeActivity, after its splash, opens RYCMainActivity on the home tab. Also the README's start command. */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends ServerTest {

	@Test
	public void launcherOpensMainScreenOnHomeTab() {
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		assertNotNull(shadowOf(welcome).getContentView());
		ShadowLooper.idleMainLooper(3000, TimeUnit.MILLISECONDS);
		Intent next = shadowOf(welcome).getNextStartedActivity();
		assertEquals(RYCMainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(welcome.isFinishing());

		RYCMainActivity main = Robolectric.buildActivity(RYCMainActivity.class, next).setup().get();
		ShadowLooper.idleMainLooper();
		TabHost tabHost = (TabHost) main.findViewById(android.R.id.tabhost);
		assertEquals(3, tabHost.getTabWidget().getTabCount());
		assertEquals("index", tabHost.getCurrentTabTag());
		Index_Fragment index = (Index_Fragment) main.getSupportFragmentManager().findFragmentByTag("index");
		assertTrue(index.isVisible());

		StringBuilder report = new StringBuilder("Screen of " + main.getClass().getSimpleName() + ", tab "
				+ tabHost.getCurrentTabTag() + " (" + index.getClass().getSimpleName() + "):\n");
		describe(main.getWindow().getDecorView(), report);
		System.out.println(report);
	}

	@Test
	public void backDuringTheSplashOpensNothing() {
		ActivityController<WelcomeActivity> splash = Robolectric.buildActivity(WelcomeActivity.class).setup();
		splash.get().onBackPressed();
		splash.pause().stop().destroy();
		ShadowLooper.idleMainLooper(3000, TimeUnit.MILLISECONDS);
		assertNull(shadowOf(splash.get()).getNextStartedActivity());
	}

	private static void describe(View view, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append("  [").append(view.getClass().getSimpleName()).append("] ")
					.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				describe(group.getChildAt(i), out);
			}
		}
	}
}
