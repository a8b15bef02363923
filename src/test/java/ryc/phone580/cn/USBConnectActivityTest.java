package ryc.phone580.cn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The USB guide: one tab per Android version, each showing that version's steps. */
@RunWith(RobolectricTestRunner.class)
public class USBConnectActivityTest {

	@Test
	public void tabsShowTheGuideOfEachVersion() throws Exception {
		Intent intent = new Intent().setComponent(new ComponentName("ryc.phone580.cn", USBConnectActivity.class.getName()));
		USBConnectActivity usb = Robolectric.buildActivity(USBConnectActivity.class, intent).setup().get();
		assertTrue(usb.getPackageManager().getActivityInfo(intent.getComponent(), 0).exported);

		ViewPager pager = (ViewPager) usb.findViewById(R.id.usb_activity_pager);
		ViewGroup tabs = (ViewGroup) ((ViewGroup) usb.findViewById(R.id.usb_activity_indicator)).getChildAt(0);
		String[] versions = { "2.3", "4.0", "4.2" };
		assertEquals(versions.length, tabs.getChildCount());
		for (int i = versions.length - 1; i >= 0; i--) {
			assertEquals(versions[i], ((TextView) tabs.getChildAt(i)).getText().toString());
			tabs.getChildAt(i).performClick();
			ShadowLooper.idleMainLooper();
			assertEquals(i, pager.getCurrentItem());
			Fragment page = usb.getSupportFragmentManager().findFragmentByTag("android:switcher:" + pager.getId() + ":" + i);
			View guide = page.getView();
			while (guide instanceof ViewGroup) {
				guide = ((ViewGroup) guide).getChildAt(0);
			}
			assertTrue(((TextView) guide).getText().toString().startsWith("Android " + versions[i] + "\n"));
		}
	}
}
