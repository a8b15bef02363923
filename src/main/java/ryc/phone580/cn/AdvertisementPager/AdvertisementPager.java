/*
 * Drives an advertisement carousel inside a given parent view. It sizes the ChildViewPager to the
 * screen width, shows one dot indicator per page and reports taps with the page index. The
 * constructor stores its arguments and calls initview, which builds a simple adapter over the page
 * views. With autoPlay set, a background thread posts the next page index to handler every three
 * seconds, and handler moves the pager on the thread that built this object; setCancel(true) ends
 * that loop. onPageSelected keeps the indicator images in step with the page shown.
 */
package ryc.phone580.cn.AdvertisementPager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;

import ryc.phone580.cn.R;

@SuppressLint("HandlerLeak")
public class AdvertisementPager {
    private ChildViewPager viewPager;
    private ArrayList<View> pageViews;
    /**
     * Six indicator slots, page0 to page5 in the layout; initview assumes views holds at most six
     * pages.
     */
    private ImageView[] pageIndicators = new ImageView[6];
    private Context context;
    private View parentView;
    private boolean autoPlayStarted = false;
    private View[] views;
    /**
     * Polled by the auto-play thread at the top of each loop; once it is true, the thread exits
     * after at most one more sleep of up to three seconds.
     */
    boolean cancelled = false;
    boolean autoPlay=false;
    private int currentPage = 0;
    private PagerItemOnclickListener itemClickListener;
    private float aspectRatio;

    public AdvertisementPager(
            Context context, View parentView, View[] views,
            PagerItemOnclickListener itemClickListener,
            boolean autoPlay,float aspectRatio) {

        this.context = context;
        this.parentView = parentView;
        this.views = views;
        this.itemClickListener = itemClickListener;
        this.autoPlay = autoPlay;
        this.aspectRatio=aspectRatio;
        initview();
    }

    public void setCancel(boolean cancel) {
        cancelled = cancel;
    }

    public void initview() {
        viewPager = (ChildViewPager) parentView.findViewById(R.id.advertisement_viewpager);
        ViewGroup.LayoutParams layoutParams = viewPager.getLayoutParams();
        Display display = ((FragmentActivity) context).getWindowManager().getDefaultDisplay(); //为获取屏幕宽、高
        // Width follows the display and height is width divided by aspectRatio: a 1080-pixel
        // display with aspectRatio 2.0 gives a pager 540 pixels high.
        layoutParams.width = display.getWidth();
        layoutParams.height = (int) (display.getWidth() / aspectRatio);
        viewPager.setLayoutParams(layoutParams);
        viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
        pageIndicators[0] = (ImageView) parentView.findViewById(R.id.page0);
        pageIndicators[1] = (ImageView) parentView.findViewById(R.id.page1);
        pageIndicators[2] = (ImageView) parentView.findViewById(R.id.page2);
        pageIndicators[3] = (ImageView) parentView.findViewById(R.id.page3);
        pageIndicators[4] = (ImageView) parentView.findViewById(R.id.page4);
        pageIndicators[5] = (ImageView) parentView.findViewById(R.id.page5);

        // Indicators past the page count are hidden and the rest shown; with three views, page3 to
        // page5 disappear.
        for (int i = views.length; i < pageIndicators.length; i++) {
            pageIndicators[i].setVisibility(View.GONE);
        }
        for (int i = 0; i < views.length; i++) {
            pageIndicators[i].setVisibility(View.VISIBLE);
        }

        pageViews = new ArrayList<View>();

        for (int i = 0; i < views.length; i++)
            pageViews.add(views[i]);

        PagerAdapter pagerAdapter = new PagerAdapter() {
            @Override
            public int getCount() {
                return pageViews.size();
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Adds the page only when the container has no child at that index, and any
                // exception from addView is swallowed. Since destroyItem removes nothing, a page
                // added once stays attached and is not added again.
                try {
                    if (container.getChildAt(position) == null)
                        ((ViewPager) container).addView(pageViews.get(position), position);
                } catch (Exception e) {
                }
                return pageViews.get(position % pageViews.size());
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {

            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public int getItemPosition(Object object) {

                return super.getItemPosition(object);
            }
        };

        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnSingleTouchListener(new ChildViewPager.OnSingleTouchListener() {

            @Override
            public void onSingleTouch() {
                if (itemClickListener != null)
                    itemClickListener.OnItemClick(viewPager.getCurrentItem() % views.length);
            }
        });

        // autoPlayStarted keeps a second call to the public initview from starting another thread.
        if (!autoPlayStarted && autoPlay) {
            autoPlayStarted = true;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    int page = 0;
                    while (true) {
                        if (cancelled)
                            break;
                        try {
                            if (viewPager.isShown()) {
                                Message msg = new Message();
                                msg.arg1 = page;
                                handler.sendMessage(msg);
                                Thread.sleep(3000);
                                // After each three-second wait the next page is the current item
                                // plus one, wrapped with modulo: with three views and item 2
                                // shown, the next page is 0.
                                page = viewPager.getCurrentItem() + 1;
                                page = page % views.length;
                            } else {
                                // Hidden pager: wait instead of spinning.
                                Thread.sleep(500);
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }).start();
        }

    }

    /**
     * The field initializer runs before the constructor body, so handler exists when initview
     * starts the thread. It handles messages on the looper of the constructing thread and moves
     * the pager only while the pager is visible.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.e("", msg.arg1 + "");
            if (viewPager != null && viewPager.isShown()) {
                viewPager.setCurrentItem(msg.arg1);
            }
        }
    };

    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Reduces the position modulo the page count, resets every used indicator to the plain
            // image, marks the selected one and records it in currentPage.
            position = position % pageViews.size();
            for (int i = 0; i < pageViews.size(); i++) {
                pageIndicators[i].setImageResource(R.drawable.page);
            }
            pageIndicators[position].setImageResource(R.drawable.page_now);
            currentPage = position;
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

    }

}
