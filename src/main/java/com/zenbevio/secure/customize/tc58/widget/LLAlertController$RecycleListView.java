package com.zenbevio.secure.customize.tc58.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * ListView whose measure-time recycling can be switched off; it is enabled by default.
 */
public class LLAlertController$RecycleListView extends ListView {
    boolean recycleOnMeasureEnabled = true;

    public LLAlertController$RecycleListView(Context context) {
        super(context);
    }

    public LLAlertController$RecycleListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public LLAlertController$RecycleListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean recycleOnMeasure() {
        return recycleOnMeasureEnabled;
    }
}
