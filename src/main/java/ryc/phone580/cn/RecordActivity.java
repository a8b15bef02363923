/*
 * A SherlockFragment that shows a report screen. onCreateView inflates the layout and sets up a
 * custom action bar. That bar has a back image, which toggles the host SlidingFragmentActivity's
 * menu, and a title. Then it builds a ViewPager of three report pages linked to a
 * TabPageIndicator. The three page fragments are created once per setupViewPager call, and the
 * adapter hands them out by position.
 */
package ryc.phone580.cn;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.viewpagerindicator.TabPageIndicator;

import ryc.phone580.cn.Fragment.DayRecord_Fragment;
import ryc.phone580.cn.Fragment.MonthRecord_Fragment;
import ryc.phone580.cn.Fragment.OfflineOrder_Fragment;

public class RecordActivity extends SherlockFragment {
    View rootView;
    
    /**
     * Sets both the page count and the tab titles; their order must match the positions in
     * getItem.
     */
    private static final String[] TAB_TITLES = new String[] { "日报表", "月报表", "离线工单"};

    private DayRecord_Fragment dayFragment;
    private MonthRecord_Fragment monthFragment;
    private OfflineOrder_Fragment offlineFragment;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
    		Bundle savedInstanceState) {
    	// The layout must contain the pager and indicator ids that setupViewPager looks up.
    	rootView = inflater.inflate(R.layout.main, null);
        setupActionBar();
        setupViewPager();
        
        return rootView;
    }
    
    /**
     * 设置ActionBar
     */
    private void setupActionBar(){
    	// The host must provide a Sherlock action bar; the click handler also casts the host to
    	// SlidingFragmentActivity, so any other host throws ClassCastException on click.
    	ActionBar actionBar = getSherlockActivity().getSupportActionBar();
    	actionBar.setCustomView(R.layout.actionbar_item2);
    	actionBar.setDisplayShowHomeEnabled(false);
    	// Setting only DISPLAY_SHOW_CUSTOM replaces all display flags, so the home icon and title
    	// are off and the custom view is on.
    	actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
    	actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
    	
		ImageView backimage = (ImageView) actionBar.getCustomView().findViewById(R.id.action_bar_item2_img1);
		backimage.setImageResource(R.drawable.home_handler);
		backimage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((SlidingFragmentActivity)getActivity()).toggle();
			}
		});
		
		TextView text = (TextView) actionBar.getCustomView().findViewById(R.id.action_bar_item2_text);
		text.setText("报表查询");
    }
    
    private void setupViewPager() {
    	
        dayFragment = new DayRecord_Fragment();
        monthFragment = new MonthRecord_Fragment();
        offlineFragment = new OfflineOrder_Fragment();
        
        // A child fragment manager is used because the pages live inside this fragment rather than
        // directly in the activity.
        RecordPagerAdapter adapter = new RecordPagerAdapter(getChildFragmentManager());
        ViewPager pager = (ViewPager) rootView.findViewById(R.id.pager);
        // A limit of 4 exceeds the two neighbours any of the three pages has, so all pages stay
        // created once visited.
        pager.setOffscreenPageLimit(4);
        pager.setAdapter(adapter);
        
        TabPageIndicator indicator = (TabPageIndicator) rootView.findViewById(R.id.indicator);
        indicator.setViewPager(pager);
    }
    
    class RecordPagerAdapter extends FragmentPagerAdapter {
        public RecordPagerAdapter(FragmentManager fm) {
            super(fm);
        }
        
        @Override
        public Fragment getItem(int position) {
        	// getCount returns 3, so the pager only asks for positions 0 to 2 and this blank
        	// fragment is always replaced.
        	Fragment fragment = new Fragment();
        	switch (position) {
			case 0:
				fragment = dayFragment;
				break;
			case 1:
				fragment = monthFragment;
				break;
			case 2:
				fragment = offlineFragment;
				break;
			default:
				break;
			}
        	return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The modulo keeps any position inside the array; toUpperCase leaves characters
            // without case unchanged.
            return TAB_TITLES[position % TAB_TITLES.length].toUpperCase();
        }

        @Override
        public int getCount() {
            return TAB_TITLES.length;
        }
    }
}
