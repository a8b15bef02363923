/*
 * Activity that pages through USB connection instructions. There is one UI_USBConnect page per
 * entry in androidVersions, and each page's tab is titled with that entry through a
 * TabPageIndicator. The page for position i is built as UI_USBConnect(i), so page index and
 * version entry line up.
 */
package ryc.phone580.cn;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.viewpagerindicator.TabPageIndicator;

import ryc.phone580.cn.UI.UI_USBConnect;

public class USBConnectActivity extends FragmentActivity {
	View rootView;
	LinearLayout activityLayout;
	
	/**
	 * Its length is the page count and its entries are the tab titles, in page order.
	 */
	private String [] androidVersions = {"2.3","4.0","4.2"};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		rootView = getLayoutInflater().inflate(R.layout.usb_connect_activity, null);
		activityLayout = (LinearLayout)rootView.findViewById(R.id.usb_activity_layout);
		// Views are found through the still-detached rootView, so the pager is ready before it is
		// set as content.
		setupViewPager();
		setContentView(rootView);
	}
	
	private void setupViewPager() {
		ViewPager pager = (ViewPager)rootView.findViewById(R.id.usb_activity_pager);
		pager.setAdapter(new UsbConnectPagerAdapter(getSupportFragmentManager()));
		
		TabPageIndicator indicator = (TabPageIndicator)rootView.findViewById(R.id.usb_activity_indicator);
		indicator.setViewPager(pager);
	}
	
	class UsbConnectPagerAdapter extends FragmentPagerAdapter {
		public UsbConnectPagerAdapter(FragmentManager fm) {
			super(fm);
		}
		
		@Override
		public Fragment getItem(int position) {
			// FragmentPagerAdapter calls this only when its manager has no fragment stored for the
			// position, so each page is built once.
			return new UI_USBConnect(position);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return androidVersions[position % androidVersions.length].toUpperCase();
		}
		
		@Override
        public Object instantiateItem(ViewGroup container, int position) { 
			return super.instantiateItem(container, position);
        }

		@Override
		public int getCount() {
			return androidVersions.length;
		}
	}
}
