/*
 * Builds the app-download screen: a title bar with back and search actions, a five-tab ViewPager
 * driven by a TabPageIndicator, and a badge on the download icon. Search and back depend on the
 * host: in RYCMainActivity they go to showFullScreenFragment and backToMain, and any other host is
 * handled as a SlidingFragmentActivity. Every tab selection is recorded through FileRemember with
 * its index and title. The badge is seeded with DownloadTaskManager's current task count, and the
 * fragment then registers as that manager's DownloadCountListenner so OnCount keeps the badge up
 * to date.
 */
package ryc.phone580.cn.Fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.viewpagerindicator.OnSelectListener;
import com.viewpagerindicator.TabPageIndicator;

import ryc.phone580.cn.R;
import ryc.phone580.cn.MyWidget.BadgeView;
import ryc.phone580.cn.RYCMainActivity;
import ryc.phone580.cn.UI.ClassFragment;
import ryc.phone580.cn.UI.UI_Search_Net;
import ryc.phone580.cn.model.DownloadCountListenner;
import ryc.phone580.cn.model.DownloadTaskManager;
import ryc.phone580.cn.tool.FileRemember;
import ryc.phone580.cn.tool.clickRemember;

/**
 * @description:软件下载fragment
 */
public class SoftDownLoadFragment extends BaseFragment implements DownloadCountListenner {
    public static final String TAG = "SoftDownLoadFragment";
    View rootView;

    /**
     * The three list tabs are created lazily by TabPagerAdapter and then reused, so each of them
     * has one instance per fragment.
     */
    AppListFragment firstTabFragment;
    AppListFragment secondTabFragment;
    AppListFragment thirdTabFragment;
    /**
     * The order matches pager positions 0 to 4 and the index written to the click log.
     */
    private String[] tabTitles = new String[]{"精品", "应用", "游戏", "分类", "专题"};
    ViewPager viewPager;
    /**
     * Stays -1 until the indicator reports a selection.
     */
    int selectedTab = -1;
    ImageView downloadIcon;
    BadgeView downloadBadge;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.ryc_app_fragment_layout, container, false);

        ImageView leftImage = (ImageView) rootView.findViewById(R.id.title_left_btn);
        RelativeLayout leftLayout = (RelativeLayout) rootView.findViewById(R.id.ryc_left_raly);
        leftImage.setImageResource(R.drawable.ryc_back);
        leftLayout.setVisibility(View.VISIBLE);
        // The image does not take clicks, so taps on it reach the enclosing layout's listener.
        leftImage.setClickable(false);
        leftLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                goBack();
            }
        });

        TextView titleText = (TextView) rootView.findViewById(R.id.title_text);
        titleText.setText("应用下载");

        ImageView rightImage = (ImageView) rootView.findViewById(R.id.title_right_btn);
        RelativeLayout rightLayout = (RelativeLayout) rootView.findViewById(R.id.ryc_right_raly);
        rightLayout.setVisibility(View.VISIBLE);
        rightImage.setImageResource(R.drawable.ryc_search);
        rightImage.setClickable(false);
        rightLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens SearchFragment inside the main activity, passing this fragment's tag name
                // as the second argument.
                if (getActivity() instanceof RYCMainActivity) {
                    ((RYCMainActivity) getActivity()).showFullScreenFragment(SearchFragment.TAG, "SoftDownLoadFragment");
                } else {
                    // Hosted by the sliding-menu shell: its search screen returns to the host.
                    Intent i = new Intent(getActivity(), UI_Search_Net.class);
                    // The key "classname" matches the extra that SearchFragment reads from its
                    // host's intent.
                    i.putExtra("classname", getActivity().getClass().getName());
                    startActivity(i);
                }
            }
        });

        initViewPager();
        downloadIcon = (ImageView) rootView.findViewById(R.id.ryc_download_icon);
        // The badge is attached to the download icon and must exist before OnCount is first
        // called, because OnCount checks only downloadIcon.
        downloadBadge = new BadgeView(getActivity(), downloadIcon);
        downloadBadge.setBackgroundResource(R.drawable.badge_ifaux);
        // Shows the current count at once; later changes arrive through the listener registered on
        // the next line.
        OnCount(DownloadTaskManager.getInstance().getTaskCount());
        DownloadTaskManager.getInstance().addCountListenner(this);
        return rootView;
    }

    @Override
    public void goBack() {
        // Any host other than RYCMainActivity must be a SlidingFragmentActivity, or the cast
        // throws ClassCastException.
        if (getActivity() instanceof RYCMainActivity) {
            ((RYCMainActivity) getActivity()).backToMain();
        } else {
            // The sliding-menu shell has no tabs to go back to: its menu opens instead.
            ((SlidingFragmentActivity) getActivity()).toggle();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }


    private void initViewPager() {
        viewPager = (ViewPager) rootView.findViewById(R.id.pager);
        // Uses the child fragment manager because the pages are nested inside this fragment.
        TabPagerAdapter adapter = new TabPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(adapter);
        TabPageIndicator indicator = (TabPageIndicator) rootView.findViewById(R.id.indicator);
        // The index reported by OnSelect is used directly in tabTitles, so it must be 0 to 4;
        // selecting position 2, for example, logs index 2 with tabTitles[2] as the detail, always
        // under the label tabTitles[0].
        indicator.SetOnSelectListener(new OnSelectListener() {

            @Override
            public void OnSelect(int index) {
                selectedTab = index;
                FileRemember.Remember(getActivity(), new clickRemember(index, "精品", tabTitles[index]));
            }
        });
        indicator.setViewPager(viewPager);
    }



    /**
     * Keeps one AppListFragment per list tab (0 to 2), so repeated getItem calls for a position
     * return the same instance; the category grids and the topic packages follow.
     */
    class TabPagerAdapter extends FragmentPagerAdapter {
        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * FragmentPagerAdapter asks for a position only when its fragment manager has no fragment
         * stored for it; positions 3 and 4 get a new fragment on each such call, while 0 to 2
         * return the cached ones.
         */
        @Override
        public Fragment getItem(int position) {
            Fragment f = null;
            switch (position) {
                case 0:
                    if (firstTabFragment == null) {
                        firstTabFragment = new AppListFragment(AppListFragment.TYPE_BOUTIQUE);
                    }
                    f = firstTabFragment;
                    break;
                case 1:
                    if (secondTabFragment == null) {
                        secondTabFragment = new AppListFragment(AppListFragment.TYPE_APPLICATION);
                    }
                    f = secondTabFragment;
                    break;
                case 2:
                    if (thirdTabFragment == null) {
                        thirdTabFragment = new AppListFragment(AppListFragment.TYPE_GAME);
                    }
                    f = thirdTabFragment;
                    break;
                case 3:
                    f = new ClassFragment();
                    break;
                case 4:
                    f = new AppListFragment(AppListFragment.TYPE_TOPIC);
                    break;
                // Cannot be reached while getCount returns 5. Any other position gets a new type-0
                // list on every call.
                default:
                    f = new AppListFragment(AppListFragment.TYPE_BOUTIQUE);
                    break;
            }
            return f;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The modulo keeps the index inside the five titles even for out-of-range positions.
            return tabTitles[position % tabTitles.length].toUpperCase();
        }

        @Override
        public int getCount() {
            // The tab count is the length of tabTitles, so adding a title adds a page, which also
            // needs a case in getItem.
            return tabTitles.length;
        }
    }

    /**
     * Does nothing once the fragment is detached or before the icon has been found; otherwise it
     * sets the count text, and a count of 3 leaves the badge visible while 0 hides it.
     */
    @Override
    public void OnCount(int totalCount) {
        if (getActivity() != null) {
            if (downloadIcon != null) {
                downloadBadge.setText(totalCount + "");
                downloadBadge.show();
                if (totalCount == 0) {
                    downloadBadge.setVisibility(View.GONE);
                } else {
                    downloadBadge.setVisibility(View.VISIBLE);
                }
            }
        }
    }

}
