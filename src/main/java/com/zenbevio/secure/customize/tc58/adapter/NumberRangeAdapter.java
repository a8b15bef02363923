package com.zenbevio.secure.customize.tc58.adapter;

/**
 * The numbers min..max as the items of a WheelView.
 */
public class NumberRangeAdapter {

	private final int min;
	private final int max;

	public NumberRangeAdapter(int min, int max) {
		this.min = min;
		this.max = max;
	}

	public String getItem(int index) {
		return String.valueOf(min + index);
	}

	public int getItemsCount() {
		return max - min + 1;
	}
}
