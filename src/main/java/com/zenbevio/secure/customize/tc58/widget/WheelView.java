package com.zenbevio.secure.customize.tc58.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.TextView;

import com.zenbevio.secure.customize.tc58.adapter.NumberRangeAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the current item of its adapter between its neighbours; dragging up or down by one line
 * moves to the next or previous item.
 */
public class WheelView extends TextView {

	private NumberRangeAdapter adapter;
	private int currentItem;
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private float lastY;

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER);
		setLines(3);
	}

	public NumberRangeAdapter getAdapter() {
		return adapter;
	}

	public void setAdapter(NumberRangeAdapter adapter) {
		this.adapter = adapter;
		currentItem = 0;
		showItems();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/** Moves to the item (kept within the adapter's range) and tells the listeners of a change. */
	public void setCurrentItem(int index) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		index = Math.max(0, Math.min(index, adapter.getItemsCount() - 1));
		if (index == currentItem) {
			return;
		}
		int old = currentItem;
		currentItem = index;
		showItems();
		for (OnWheelChangedListener listener : changingListeners) {
			listener.onChanged(this, old, currentItem);
		}
	}

	private void showItems() {
		if (adapter == null) {
			return;
		}
		StringBuilder text = new StringBuilder();
		for (int i = currentItem - 1; i <= currentItem + 1; i++) {
			if (i != currentItem - 1) {
				text.append('\n');
			}
			if (i >= 0 && i < adapter.getItemsCount()) {
				text.append(adapter.getItem(i));
			}
		}
		setText(text);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			return true;
		case MotionEvent.ACTION_MOVE:
			int steps = (int) ((lastY - event.getY()) / Math.max(1, getLineHeight()));
			if (steps != 0) {
				lastY -= steps * getLineHeight();
				setCurrentItem(currentItem + steps);
			}
			return true;
		}
		return super.onTouchEvent(event);
	}
}
