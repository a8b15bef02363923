/*
 * Runs the home screen: six feature buttons and an ad banner, a ViewPager with up to six dots,
 * which pages by itself every 3 seconds. onCreateView sizes the banner, builds pages from the main
 * ads cached in OnlineSoftManager and, when online with none cached, starts GetAddInfoThread,
 * whose OnPostAdd result rebuilds the pages through viewsHandler. AutoScrollThread sends page
 * indexes to pageHandler, and each page change moves the dot state through updateIndicator.
 * NetworkReceiver shows no-network pages on the first offline broadcast and reloads ads when
 * connectivity changes. adInfos, adCount and viewList are written from worker threads as well as
 * by handlers, and onDestroyView undoes the receiver and thread set up in onCreateView.
 */
package ryc.phone580.cn.Fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.zenbevio.ytmall.activity.YT_Main;

import java.util.ArrayList;
import java.util.List;

import ryc.phone580.cn.Adapter.ViewPagerAdapter;
import ryc.phone580.cn.AdvertisementPager.PagerItemOnclickListener;
import ryc.phone580.cn.Data.ADInfo;
import ryc.phone580.cn.Data.ADType;
import ryc.phone580.cn.MyThread.GetAddInfoThread;
import ryc.phone580.cn.R;
import ryc.phone580.cn.RYCMainActivity;
import ryc.phone580.cn.UIInterface.HomeClickListener;
import ryc.phone580.cn.UIInterface.OnAsynPostAddInfo;
import ryc.phone580.cn.UI_Unit.BitmapUtils;
import ryc.phone580.cn.UI_Unit.HomeButton;
import ryc.phone580.cn.model.DataResult;
import ryc.phone580.cn.model.OnlineSoftManager;

/**
 * Acts as its own page-change listener, dot click listener, page-item listener and ad-result
 * callback, so all banner events come back to these fields.
 */
public class Index_Fragment extends Fragment implements ViewPager.OnPageChangeListener, View.OnClickListener, PagerItemOnclickListener, OnAsynPostAddInfo {
    private HomeButton boutiqueButton;//精品应用

    private HomeButton harassmentButton;//防扰拦截
    private HomeButton optimizationButton;//手机优化
    private HomeButton miniAppButton;//迷你应用
    private HomeButton topUpButton;//充值
    private HomeButton lotteryButton;//购买彩票
    private ViewPager viewPager;
    private ViewPagerAdapter viewPagerAdapter;
    private RelativeLayout bannerLayout;
    /**
     * Index of the dot that is currently disabled to mark the shown page.
     */
    private int currentIndex;//当前广告索引
    /**
     * Starts at 1 so the auto-scroll modulo and the dot loops have a non-zero count before any ads
     * arrive.
     */
    private int adCount = 1;//广告数量
    private View rootView;
    /**
     * Handed to the adapter through setViews and rebuilt in place by initViewPager, viewsHandler
     * and NetworkReceiver.
     */
    private List<View> viewList;//ViewPager数据源
    private int screenWidth;//屏幕宽度
    private int bannerHeight;//Banner高度
    /**
     * Stays true until the first offline broadcast has swapped in the no-network pages.
     */
    private boolean needNoNetView = true;
    /**
     * There are only six dot views, so the loops over adCount stop at this array's length; ads past
     * the sixth have no dot.
     */
    private ImageView[] indicators = new ImageView[6];//广告indicator点
    private List<ADInfo> adInfos = new ArrayList<ADInfo>();//广告信息
    AQuery aQuery;//AQuery
    /**
     * Preset bitmap given to AQuery while an ad image loads.
     */
    Bitmap defaultBitmap;
    NetworkReceiver networkReceiver;
    AutoScrollThread autoScrollThread;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.index, container, false);
        aQuery = new AQuery(getActivity());
        boutiqueButton = (HomeButton) rootView.findViewById(R.id.Boutique_application);

        optimizationButton = (HomeButton) rootView.findViewById(R.id.phone_optimization);
        harassmentButton = (HomeButton) rootView.findViewById(R.id.Harassment_to_intercept);
        miniAppButton = (HomeButton) rootView.findViewById(R.id.Mini_application);
        topUpButton = (HomeButton) rootView.findViewById(R.id.top_up);
        lotteryButton = (HomeButton) rootView.findViewById(R.id.lottery);


        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);//注册接收者的action
        networkReceiver = new NetworkReceiver();
        // Paired with the unregister in onDestroyView; keep the two in step.
        getActivity().registerReceiver(networkReceiver, filter);


        // Each button casts the host to RYCMainActivity and asks it for a full-screen fragment by
        // name, so the host must be that activity.
        boutiqueButton.setOnHomeClick(new HomeClickListener() {
            @Override
            public void onclick() {
                ((RYCMainActivity) getActivity()).showFullScreenFragment("SoftDownLoadFragment", "");
            }
        });


        optimizationButton.setOnHomeClick(new HomeClickListener() {
            @Override
            public void onclick() {
                ((RYCMainActivity) getActivity()).showFullScreenFragment("OptimizationFragment", "");
            }
        });
        harassmentButton.setOnHomeClick(new HomeClickListener() {
            @Override
            public void onclick() {


            }
        });

        miniAppButton.setOnHomeClick(new HomeClickListener() {
            @Override
            public void onclick() {
                ((RYCMainActivity) getActivity()).showFullScreenFragment("MiniAppFragment", "");
            }
        });
        topUpButton.setOnHomeClick(new HomeClickListener() {
            @Override
            public void onclick() {
                // Unlike the other buttons, top-up starts YT_Main as a separate activity.
                Intent intent = new Intent(getActivity(), YT_Main.class);
                startActivity(intent);
            }
        });
        lotteryButton.setOnHomeClick(new HomeClickListener() {
            @Override
            public void onclick() {
                ((RYCMainActivity) getActivity()).showFullScreenFragment("BookFragment", "");
            }
        });
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;
        // Banner takes two sevenths of the screen height, in integer pixels: a 1920 px tall screen
        // gives 1920 * 2 / 7 = 548.
        bannerHeight = (displayMetrics.heightPixels * 2 / 7);
        bannerLayout = (RelativeLayout) rootView.findViewById(R.id.relative);
        ViewGroup.LayoutParams params = bannerLayout.getLayoutParams();

        ((LinearLayout.LayoutParams) params).width = screenWidth;
        ((LinearLayout.LayoutParams) params).height = bannerHeight;
        bannerLayout.setLayoutParams(params);
        viewList = new ArrayList<View>();

        // The field keeps its empty default list unless the manager already holds main ads, in
        // which case they become the data and adCount.
        if (OnlineSoftManager.getInstance().getADInfoList(ADType.TYPE.MAIN_AD).size() != 0) {
            adInfos = OnlineSoftManager.getInstance().getADInfoList(ADType.TYPE.MAIN_AD);
            adCount = adInfos.size();
        }
        initViewPager();
        // Online with nothing cached, the ads are fetched in the background and arrive in
        // OnPostAdd; offline, the pager is built again and resized before scrolling starts.
        if (checkNetWorkStatus(getActivity())) {
            if (adInfos == null || adInfos.size() == 0) {
                new GetAddInfoThread(this).execute(ADType.TYPE.MAIN_AD);
            } else {
                adCount = adInfos.size();
            }
            (autoScrollThread = new AutoScrollThread()).start();
        } else {

            viewList.clear();
            initViewPager();
            (autoScrollThread = new AutoScrollThread()).start();
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(screenWidth, bannerHeight);
            layoutParams.leftMargin = 5;
            layoutParams.topMargin = 5;
            layoutParams.rightMargin = 5;
            viewPager.setLayoutParams(layoutParams);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Matches the registration made and the thread started in onCreateView.
        getActivity().unregisterReceiver(networkReceiver);
        autoScrollThread.interrupt();
        super.onDestroyView();
    }

    /**
     * 初始化ViewPage
     */
    private void initViewPager() {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        // Looked up again on every call, so later rebuilds reuse the same pager view.
        viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
        viewList.clear();
        for (int i = 0; adInfos != null && i < adInfos.size(); i++) {
            adCount = adInfos.size();
            ImageView view = new ImageView(getActivity());
            defaultBitmap = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.defult_add);
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            view.setLayoutParams(layoutParams);
            // AQuery loads the ad URL with memory and file caching, no target width, the default
            // drawable as fallback and defaultBitmap as the preset.
            aQuery.id(view).image(adInfos.get(i).getContent_URL(), true, true, 0, R.drawable.defult_add, defaultBitmap, 0);
            viewList.add(view);
            view.setImageResource(R.drawable.defult_add);
        }

        // Dots are set up before the adapter, so currentIndex is back at 0 when the new pages
        // attach.
        initIndicators();
        RelativeLayout.LayoutParams pagerParams = new RelativeLayout.LayoutParams(screenWidth, bannerHeight);
        pagerParams.leftMargin = 5;
        pagerParams.topMargin = 5;
        pagerParams.rightMargin = 5;
        viewPager.setLayoutParams(pagerParams);

        // The adapter receives both the ad data and the page views; the views come through
        // setViews.
        viewPagerAdapter = new ViewPagerAdapter(getActivity(), adInfos);
        viewPagerAdapter.setViews(viewList);
        viewPager.setAdapter(viewPagerAdapter);
        // Page changes reach onPageSelected, which keeps the dots in step with swipes and
        // auto-scroll.
        viewPager.setOnPageChangeListener(this);//必须设置监听
    }

    /**
     * 初始化indicator
     */
    private void initIndicators() {

        LinearLayout ll = (LinearLayout) rootView.findViewById(R.id.ll);
        indicators[0] = (ImageView) rootView.findViewById(R.id.ryc_doc0);
        indicators[1] = (ImageView) rootView.findViewById(R.id.ryc_doc1);
        indicators[2] = (ImageView) rootView.findViewById(R.id.ryc_doc2);
        indicators[3] = (ImageView) rootView.findViewById(R.id.ryc_doc3);
        indicators[4] = (ImageView) rootView.findViewById(R.id.ryc_doc4);
        indicators[5] = (ImageView) rootView.findViewById(R.id.ryc_doc5);

        // A single ad hides its one dot; with more ads, the first min(adCount, 6) dots are shown,
        // and dots past adCount are left as they were.
        for (int i = 0; i < adCount && i < indicators.length; i++) {
            if (adCount == 1) {
                indicators[i].setVisibility(View.GONE);
            } else {
                indicators[i].setVisibility(View.VISIBLE);
            }
        }
        for (int i = 0; i < adCount && i < indicators.length; i++) {
            // Rebinds each slot to the LinearLayout's child at the same position, so the layout's
            // child order must match the dot ids.
            indicators[i] = (ImageView) ll.getChildAt(i);
            indicators[i].setEnabled(true);
            indicators[i].setOnClickListener(this);
            // The tag is the page index that onClick reads back.
            indicators[i].setTag(i);

        }

        currentIndex = 0;
        // Dot 0 is disabled to mark the first page as current.
        indicators[currentIndex].setEnabled(false);
    }

    /**
     * 当滑动状态改变时调用
     */
    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * 当前页面被滑动时调用
     *
     * @param position ：当前页面，及你点击滑动的页面
     * @param positionOffset ：当前页面偏移的百分比
     * @param positionOffsetPixels ：当前页面偏移的像素位置
     */

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Stops parent views from taking the touch stream while the banner is being dragged, so
        // horizontal swipes stay with the pager.
        viewPager.requestDisallowInterceptTouchEvent(true);
    }

    /**
     * 当新的页面被选中时调用
     *
     * @param pos：当前被选中的页面的Position
     */
    @Override
    public void onPageSelected(int pos) {
        updateIndicator(pos);
    }

    /**
     * 实现OnClickListener接口重写的方法，响应小圆点的点击事件，用于切换到对应的页面
     */
    @Override
    public void onClick(View v) {
        // The tag, an Integer boxed in initIndicators, is both the target page and the dot to
        // mark.
        int pos = (Integer) v.getTag();
        showPage(pos);
        updateIndicator(pos);
    }

    /**
     * 实现自己页面的点击事件接口
     */
    @Override
    public void OnItemClick(int position) {
        // Shows only a short toast with the tapped position.
        Toast.makeText(getActivity(), "index" + position, Toast.LENGTH_SHORT).show();
    }

    /**
     * 后台线程，实现3s切换图片
     */
    class AutoScrollThread extends Thread {
        /**
         * Page to show next; the first message asks for page 0.
         */
        int index = 0;

        @Override
        public void run() {
            // An interrupt, from onDestroyView, ends the thread.
            while (true) {
                try {
                    while (true) {
                        // Pages are only advanced while the pager is on screen.
                        if (viewPager.isShown()) {
                            Message message = new Message();
                            message.arg1 = index;
                            // The pager is only touched on the handler's thread; this thread just
                            // sends the index.
                            pageHandler.sendMessage(message);
                            Thread.sleep(3000);
                            // Next page wraps around from the pager's actual page, which counts
                            // user swipes: with adCount 3 and page 2 shown, (2 + 1) % 3 = 0.
                            index = (viewPager.getCurrentItem() + 1) % adCount;
                        } else {
                            // Hidden banner: wait instead of spinning.
                            Thread.sleep(500);
                        }
                    }
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }

    /**
     * Used when no network is active: it resets to one ad and redoes the dots, which hides the
     * first dot and marks it current.
     */
    Handler indicatorHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // With adCount 1, initIndicators touches only the first dot.
            adCount = 1;
            initIndicators();
        }
    };

    /**
     * Rebuilds the page views on the handler's thread from the adInfos field; the message object
     * is not read, and callers set adCount before sending.
     */
    Handler viewsHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Dots are reset first, using the adCount set before the message was sent.
            initIndicators();
            viewList.clear();
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            for (int i = 0; adInfos != null && i < adInfos.size(); i++) {
                adCount = adInfos.size();
                ImageView view = new ImageView(getActivity());
                defaultBitmap = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.defult_add);
                view.setScaleType(ImageView.ScaleType.CENTER_CROP);
                view.setLayoutParams(layoutParams);
                aQuery.id(view).image(adInfos.get(i).getContent_URL(), true, true, 0, R.drawable.defult_add, defaultBitmap, 0);
                viewList.add(view);
            }
            // The adapter may not exist yet if the pager was never set up; the views are then only
            // kept in viewList.
            if (viewPagerAdapter != null)
                viewPagerAdapter.setViews(viewList);

            super.handleMessage(msg);
        }
    };

    /**
     * Receives AutoScrollThread's indexes; setCurrentItem then fires onPageSelected, which updates
     * the dots.
     */
    Handler pageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.e("", msg.arg1 + "");
            // Ignores the request if the pager is gone or hidden.
            if (viewPager != null && viewPager.isShown()) {
                viewPager.setCurrentItem(msg.arg1);
            }
        }
    };

    /**
     * 显示指定页面
     */
    private void showPage(int pos) {
        // Ignores indexes outside 0 to adCount - 1, such as a dot past the current ad count.
        if (pos >= 0 && pos < adCount) {
            viewPager.setCurrentItem(pos);
        }
    }

    /**
     * 更新indicators
     */
    private void updateIndicator(int pos) {
        // Ignores out-of-range, dotless and unchanged positions. Otherwise it moves the disabled,
        // current-page state from the old dot to the new one.
        if (pos >= 0 && pos <= adCount - 1 && pos < indicators.length && currentIndex != pos) {
            // Example: adCount 3, currentIndex 0, pos 2 disables dot 2, enables dot 0 and sets
            // currentIndex to 2.
            indicators[pos].setEnabled(false);
            indicators[currentIndex].setEnabled(true);
            currentIndex = pos;
        }
    }

    @Override
    public void OnPostAdd(DataResult result) {
        // When the fragment is not attached, the result is dropped: the manager keeps the list, and
        // onCreateView reads it from there.
        if (getActivity() == null) {
            return;
        } else {
            // getArgs is expected to hold a List<ADInfo>; the pages are rebuilt from it.
            adInfos = (List<ADInfo>) result.getArgs();
            // An empty list keeps adCount at its last non-zero value for AutoScrollThread's modulo.
            if (adInfos != null && adInfos.size() > 0) {
                adCount = adInfos.size();
                // The rebuild goes through viewsHandler so the views are created on the handler's
                // thread.
                viewsHandler.sendEmptyMessage(0);
            }
        }
    }


    //判断是否有网络连接
    public static boolean checkNetWorkStatus(Context context) {

        // Reports true only when an active network exists and is connected.
        boolean netStatus = false;
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo info =connectivityManager.getActiveNetworkInfo();
        if (info != null && info.isConnected()) {
            netStatus = true;
            Log.i("NetStatus", "The net was connected");
        } else {
            netStatus = false;
            Log.i("NetStatus", "The net was bad!");
        }

        return netStatus;
    }

    /**
     * CONNECTIVITY_ACTION is a sticky broadcast, so a first call usually arrives right after
     * registration. The first call without a network replaces every page with the no-network
     * image, once.
     */
    public class NetworkReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.e("receiver", "receiver");
            // Runs only once and only offline; it builds one no-network page for each current ad.
            if (needNoNetView && !checkNetWorkStatus(context)) {
                viewList.clear();
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                );
                for (int i = 0; i < adCount; i++) {
                    ImageView view = new ImageView(getActivity());
                    view.setLayoutParams(layoutParams);
                    // Decoded for every page and passed to BitmapUtils.zoomImage with the banner's
                    // width and height.
                    Bitmap resource = BitmapFactory.decodeResource(getResources(), R.drawable.defult_add_nonet);
                    view.setImageBitmap(BitmapUtils.zoomImage(resource, screenWidth, bannerHeight));
                    viewList.add(view);
                    // Called inside the loop, so the adapter gets the list after each page is
                    // added.
                    viewPagerAdapter.setViews(viewList);
                }
                needNoNetView = false;
            }

            // A new load starts only when the manager has no cached main ads.
            if (TextUtils.equals(action, ConnectivityManager.CONNECTIVITY_ACTION)) {
                if (OnlineSoftManager.getInstance().getADInfoList(ADType.TYPE.MAIN_AD).size() <= 0) {
                    ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo info = connectivityManager.getActiveNetworkInfo();
                    Log.e("change", "change");
                    // Any active network info, connected or not, is enough to try loading on a
                    // worker thread.
                    if (info != null) {
                        new Thread() {
                            @Override
                            public void run() {
                                // Uses the manager's cached main ads if they have appeared;
                                // otherwise it calls getADList and uses its args when it reports
                                // success.
                                if (OnlineSoftManager.getInstance().getADInfoList(ADType.TYPE.MAIN_AD).size() != 0) {
                                    adInfos = OnlineSoftManager.getInstance().getADInfoList(ADType.TYPE.MAIN_AD);
                                    adCount = adInfos.size();
                                    viewsHandler.obtainMessage(123, adInfos).sendToTarget();
                                } else if (OnlineSoftManager.getInstance().getADList(ADType.TYPE.MAIN_AD).getIsSuc()) {
                                    // Skipped when adInfos is null, as after a null OnPostAdd
                                    // result.
                                    if (adInfos != null) {
                                        adInfos = (List<ADInfo>) OnlineSoftManager.getInstance().getADList(ADType.TYPE.MAIN_AD).getArgs();
                                        // As in OnPostAdd, an empty list keeps adCount non-zero for AutoScrollThread.
                                        adCount = Math.max(adInfos.size(), 1);
                                        viewsHandler.obtainMessage(123, adInfos).sendToTarget();
                                    }
                                }
                            }
                        }.start();
                    } else {

                        // With no active network, the dots fall back to the single-ad state.
                        Message message = new Message();
                        indicatorHandler.sendMessage(message);
                    }
                }
            }
        }
    }
}
