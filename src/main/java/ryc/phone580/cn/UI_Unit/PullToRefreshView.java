package ryc.phone580.cn.UI_Unit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Vertical layout around a list: pulling the list down from its top shows a header, and letting
 * go once the header is fully shown starts a refresh (OnHeaderRefreshListener) until
 * onHeaderRefreshComplete() hides the header again.
 */
public class PullToRefreshView extends LinearLayout {

	public interface OnHeaderRefreshListener {
		public void onHeaderRefresh(PullToRefreshView view);
	}

	private static final int PULL_TO_REFRESH = 0;
	private static final int RELEASE_TO_REFRESH = 1;
	private static final int REFRESHING = 2;

	private TextView mHeaderView;
	private int mHeaderHeight;
	private int mHeaderState = PULL_TO_REFRESH;
	private float mLastMotionY;
	private int mTouchSlop;
	private OnHeaderRefreshListener mOnHeaderRefreshListener;

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mHeaderHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
		mHeaderView = new TextView(context);
		mHeaderView.setGravity(Gravity.CENTER);
		mHeaderView.setText("下拉刷新");
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, mHeaderHeight);
		params.topMargin = -mHeaderHeight;
		addView(mHeaderView, 0, params);
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		mOnHeaderRefreshListener = listener;
	}

	/**
	 * Ends the refresh and hides the header.
	 */
	public void onHeaderRefreshComplete() {
		mHeaderState = PULL_TO_REFRESH;
		mHeaderView.setText("下拉刷新");
		setHeaderTopMargin(-mHeaderHeight);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		if (mHeaderState == REFRESHING)
			return false;
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionY = e.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			return e.getRawY() - mLastMotionY > mTouchSlop && isContentAtTop();
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mHeaderState == REFRESHING)
			return true;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionY = event.getRawY();
			return true;
		case MotionEvent.ACTION_MOVE:
			// The header follows the finger at half its speed.
			int margin = (int) ((event.getRawY() - mLastMotionY) / 2) - mHeaderHeight;
			setHeaderTopMargin(Math.max(-mHeaderHeight, Math.min(margin, mHeaderHeight)));
			mHeaderState = margin >= 0 ? RELEASE_TO_REFRESH : PULL_TO_REFRESH;
			mHeaderView.setText(mHeaderState == RELEASE_TO_REFRESH ? "松开刷新" : "下拉刷新");
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mHeaderState == RELEASE_TO_REFRESH) {
				mHeaderState = REFRESHING;
				mHeaderView.setText("正在刷新...");
				setHeaderTopMargin(0);
				if (mOnHeaderRefreshListener != null)
					mOnHeaderRefreshListener.onHeaderRefresh(this);
			} else {
				setHeaderTopMargin(-mHeaderHeight);
			}
			return true;
		}
		return super.onTouchEvent(event);
	}

	/**
	 * True when the list below the header shows its first row from the top (or is empty).
	 */
	private boolean isContentAtTop() {
		if (getChildCount() < 2)
			return false;
		View content = getChildAt(1);
		if (content instanceof AdapterView<?>) {
			AdapterView<?> list = (AdapterView<?>) content;
			View first = list.getChildAt(0);
			return first == null || (list.getFirstVisiblePosition() == 0 && first.getTop() >= list.getPaddingTop());
		}
		return content.getScrollY() == 0;
	}

	private void setHeaderTopMargin(int topMargin) {
		LayoutParams params = (LayoutParams) mHeaderView.getLayoutParams();
		params.topMargin = topMargin;
		mHeaderView.setLayoutParams(params);
	}
}
