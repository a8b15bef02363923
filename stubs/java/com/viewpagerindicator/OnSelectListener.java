// Stand-in for the project's customised ViewPagerIndicator (com.viewpagerindicator): told which tab became selected.
package com.viewpagerindicator;

public interface OnSelectListener {
	void OnSelect(int index);
}
