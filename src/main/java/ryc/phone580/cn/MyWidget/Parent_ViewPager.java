/*
 * A ViewPager that never intercepts touch events. A child handling a gesture keeps it, and the
 * pager never takes the gesture over for paging.
 */
package ryc.phone580.cn.MyWidget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class Parent_ViewPager extends ViewPager{
	public Parent_ViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {		
		return false;//不拦截子控件的事件
	}	
}
