// Stand-in for the SlidingMenu library (com.jeremyfeinstein.slidingmenu.lib): a menu view shown beside the content, no animation.
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
	public static final int LEFT = 0;
	public static final int RIGHT = 1;
	public static final int TOUCHMODE_MARGIN = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;
	public static final int TOUCHMODE_NONE = 2;

	public interface OnOpenListener {
		void onOpen();
	}

	public interface OnClosedListener {
		void onClosed();
	}

	public interface CanvasTransformer {
		void transformCanvas(Canvas canvas, float percentOpen);
	}

	private final FrameLayout behind;
	private final FrameLayout above;
	private int mode = LEFT;
	private int touchModeAbove = TOUCHMODE_MARGIN;
	private int behindOffset;
	private boolean slidingEnabled = true;
	private boolean menuShowing;
	private OnOpenListener openListener;
	private OnClosedListener closedListener;
	private CanvasTransformer transformer;
	private final int touchSlop;
	private final int margin;
	private float downX;
	private boolean tracking;

	public SlidingMenu(Context context) {
		super(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		margin = (int) (48 * context.getResources().getDisplayMetrics().density);
		behind = new FrameLayout(context) {
			@Override
			protected void dispatchDraw(Canvas canvas) {
				if (transformer == null) {
					super.dispatchDraw(canvas);
					return;
				}
				int save = canvas.save();
				transformer.transformCanvas(canvas, menuShowing ? 1f : 0f);
				super.dispatchDraw(canvas);
				canvas.restoreToCount(save);
			}
		};
		behind.setVisibility(View.INVISIBLE);
		above = new FrameLayout(context);
		addView(behind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(above, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setContent(View view, ViewGroup.LayoutParams params) {
		above.removeAllViews();
		above.addView(view, params);
	}

	public void setMenu(View view) {
		behind.removeAllViews();
		behind.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setMode(int mode) {
		this.mode = mode;
		applyBehindWidth();
	}

	public void setTouchModeAbove(int touchMode) {
		this.touchModeAbove = touchMode;
	}

	/** The width of content left visible when the menu is open, in pixels. */
	public void setBehindOffset(int px) {
		this.behindOffset = px;
		applyBehindWidth();
	}

	private void applyBehindWidth() {
		LayoutParams lp = (LayoutParams) behind.getLayoutParams();
		lp.leftMargin = mode == LEFT ? 0 : behindOffset;
		lp.rightMargin = mode == LEFT ? behindOffset : 0;
		behind.setLayoutParams(lp);
		if (menuShowing) {
			placeAbove();
		}
	}

	public void setSlidingEnabled(boolean enabled) {
		this.slidingEnabled = enabled;
	}

	public void setOnOpenListener(OnOpenListener listener) {
		this.openListener = listener;
	}

	public void setOnClosedListener(OnClosedListener listener) {
		this.closedListener = listener;
	}

	public void setBehindCanvasTransformer(CanvasTransformer t) {
		this.transformer = t;
		behind.invalidate();
	}

	public boolean isMenuShowing() {
		return menuShowing;
	}

	public void toggle() {
		if (menuShowing) {
			showContent();
		} else {
			showMenu();
		}
	}

	public void showMenu() {
		if (menuShowing) {
			return;
		}
		menuShowing = true;
		behind.setVisibility(View.VISIBLE);
		placeAbove();
		if (openListener != null) {
			openListener.onOpen();
		}
	}

	public void showContent() {
		if (!menuShowing) {
			return;
		}
		menuShowing = false;
		behind.setVisibility(View.INVISIBLE);
		above.setTranslationX(0);
		if (closedListener != null) {
			closedListener.onClosed();
		}
	}

	private void placeAbove() {
		int shift = Math.max(0, getWidth() - behindOffset);
		above.setTranslationX(mode == LEFT ? shift : -shift);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (menuShowing) {
			placeAbove();
		}
	}

	/** Open: a tap on the visible strip of content closes the menu. Closed: a drag from the edge opens it. */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		float x = ev.getX();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = x;
			tracking = menuShowing ? onContentStrip(x) : slidingEnabled && touchModeAbove != TOUCHMODE_NONE
					&& (touchModeAbove == TOUCHMODE_FULLSCREEN || (mode == LEFT ? x < margin : x > getWidth() - margin));
			return menuShowing && tracking;
		case MotionEvent.ACTION_MOVE:
			return tracking && !menuShowing && (mode == LEFT ? x - downX : downX - x) > touchSlop;
		default:
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		float dx = mode == LEFT ? ev.getX() - downX : downX - ev.getX();
		if (action == MotionEvent.ACTION_MOVE && !menuShowing && tracking && dx > touchSlop) {
			showMenu();
			tracking = false;
		} else if (action == MotionEvent.ACTION_UP && menuShowing && tracking) {
			showContent();
			tracking = false;
		}
		return true;
	}

	private boolean onContentStrip(float x) {
		return mode == LEFT ? x >= getWidth() - behindOffset : x <= behindOffset;
	}
}
