/*
 * Builds a screen with a title bar and a two-tab pager whose pages are SoftUpdataFragment and
 * UninstallFragment, both typed as ProgressFragment. The back area in the title bar calls goBack,
 * which returns the host to its main screen, so the host must be an RYCMainActivity. The tab
 * titles, the page count and the page choice in getItem all follow the tabTitles array.
 */
package ryc.phone580.cn.Fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.viewpagerindicator.TabPageIndicator;

import ryc.phone580.cn.R;
import ryc.phone580.cn.RYCMainActivity;

public class OptimizationFragment extends BaseFragment {
    public static final String TAG="OptimizationFragment";
    /**
     * Array order sets tab order: index 0 maps to the update page and index 1 to the uninstall
     * page in getItem.
     */
    private String[] tabTitles ={"更新","卸载"};
    View rootView;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.optimization_fragment, null);
        ImageView topleftbtn = (ImageView) rootView.findViewById(R.id.title_left_btn);// 获取顶部左边按钮
        topleftbtn.setClickable(false);// 设置左边按钮不可点击
        RelativeLayout topleftRaly = (RelativeLayout) rootView
                .findViewById(R.id.ryc_left_raly);// 获取顶部返回按钮
        // The surrounding layout takes the tap; the image inside was made non-clickable above so
        // it does not consume the touch.
        topleftRaly.setVisibility(View.VISIBLE);
        topleftRaly.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        TextView topbarTextView = (TextView) rootView.findViewById(R.id.title_text); // 获取顶部文字内容控件
        //设置顶部文字内容
        topbarTextView.setText("手机优化");
        setupViewPager();
        return rootView;
    }

    /**
     * Casts the host activity, so this throws ClassCastException unless the fragment sits inside
     * an RYCMainActivity.
     */
    @Override
    public void goBack() {
        ((RYCMainActivity)getActivity()).backToMain();
    }
    private void setupViewPager() {
        ViewPager pager= (ViewPager) rootView.findViewById(R.id.opager);
        // With two pages, a limit of 2 keeps both tab fragments alive while the other one is
        // showing.
        pager.setOffscreenPageLimit(2);

        // The child fragment manager is used because the tab pages are nested inside this
        // fragment.
        pager.setAdapter(new TabPagerAdapter(getChildFragmentManager()));
        TabPageIndicator indicator = (TabPageIndicator) rootView.findViewById(R.id.oindicator);
        indicator.setViewPager(pager);
    }
    /**
     * 选项卡<更新><卸载>内容适配器;
     */
    class TabPagerAdapter extends FragmentPagerAdapter
    {

        /**
         * <默认构造函数>
         */
        public TabPagerAdapter(FragmentManager fm)
        {
            super(fm);
        }

        /*
         * (non-Javadoc)

         * @see android.support.v4.view.PagerAdapter#getPageTitle(int)
         */
        @Override
        public CharSequence getPageTitle(int position)
        {
            // The modulo keeps any position inside the array; with two titles, position 3 gives
            // index 1.
            return tabTitles[position % tabTitles.length].toUpperCase();
        }

        /**
         * getItem
         *
         * @param position 选项卡位置
         * @return 选项卡内容
         */
        @Override
        public Fragment getItem(int position)
        {
            // FragmentPagerAdapter calls this only when it holds no fragment yet for the position;
            // positions stay within 0 and 1 because getCount returns the array length.
            ProgressFragment f;
            switch(position)
            {
                case 0:
                    f = new SoftUpdataFragment();

                    break;

                case 1:
                    f= new UninstallFragment();
                    break;
                default:
                    f = null;
                    break;
            }

            return f;
        }

        @Override
        public int getCount()
        {
            return tabTitles.length;
        }
    }
}
