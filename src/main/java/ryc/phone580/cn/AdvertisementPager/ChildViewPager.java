/*
 * A ViewPager that takes every touch itself, keeps its parents from intercepting the gesture, and
 * turns a short press-and-release into a single-touch callback instead of a swipe. onTouchEvent
 * records the down point and compares it with the up point. A tap goes to onSingleTouch, which
 * forwards it to the listener set with setOnSingleTouchListener.
 */
package ryc.phone580.cn.AdvertisementPager;

import android.content.Context;
import android.graphics.PointF;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ChildViewPager extends ViewPager {
    public ChildViewPager(Context context) {
        super(context);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {

        // Returning true sends all events to this pager's own onTouchEvent, so page views never
        // receive touches; taps reach callers only through the listener.
        return true;
    }
    PointF downPoint = new PointF();
    PointF currentPoint = new PointF();

    public ChildViewPager(Context context,AttributeSet attrs) {
        super(context,attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = true;

        currentPoint.x = event.getX();
        currentPoint.y = event.getY();

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downPoint.x = event.getX();
            downPoint.y = event.getY();
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            float xGap = Math.abs(downPoint.x - currentPoint.x);
            float yGap = Math.abs(downPoint.y - currentPoint.y);
            // A release within 10 pixels on both axes counts as a tap: down at (100, 50) and up at
            // (106, 57) give gaps of 6 and 7. That up event is then not passed to super.
            if (xGap < 10 && yGap < 10) {
                onSingleTouch();
                return result;
            }
        }
        result = super.onTouchEvent(event);
        return result;

    }
    public void onSingleTouch()
    {
        if (singleTouchListener!=null)
            singleTouchListener.onSingleTouch();
    }

    public interface OnSingleTouchListener
    {
        public void onSingleTouch();
    }
    OnSingleTouchListener singleTouchListener;
    public void setOnSingleTouchListener(OnSingleTouchListener singleTouchListener)
    {
        this.singleTouchListener = singleTouchListener;
    }
}
