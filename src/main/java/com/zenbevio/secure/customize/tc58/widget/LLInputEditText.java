/*
 * A text field that shows a right-side clear icon only while it has focus and contains text, and
 * empties itself when that icon area is tapped. The setCompoundDrawablesWithIntrinsicBounds
 * override caches the left and right drawables and ignores null arguments, so hiding the icon
 * never loses it. An InputTextWatcher is attached at construction. setError swaps the background
 * between two drawables looked up by name.
 */
package com.zenbevio.secure.customize.tc58.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * 用于输入信用卡信息的自定义EditText
 * 
 * 
 */
public class LLInputEditText extends EditText {

	/** 右侧drawable */
	private Drawable rightDrawable;
	/** 左侧drawable */
	private Drawable leftDrawable;
	/** 边框 */
	private Rect bounds;

	public LLInputEditText(Context context) {
		super(context);
		initialize(context);
	}

	public LLInputEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context);
	}

	public LLInputEditText(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initialize(context);
	}

	/**
	 * <p>
	 * 初始化EditText的属性信息
	 * </p>
	 * 
	 * @param context
	 */
	private void initialize(Context context) {
		setEditTextDrawable(context);
		InputTextWatcher watcher = new InputTextWatcher(this, context);
		addTextChangedListener(watcher);
	}

	/**
	 * <p>
	 * 根据是否有数据输入状态改变EditText右侧的图标
	 * </p>
	 * 
	 * @param context
	 */
	final void setEditTextDrawable(Context context) {
		// Empty text hides the right icon; any text shows it.
		if (getText().toString().length() == 0) {// 没有数据的时候，显示左侧的drawable
			setCompoundDrawablesWithIntrinsicBounds(leftDrawable, null,// top
					null, // right
					null);// bottom
		} else 
		{// 已有数据的时候.显示右侧拆箱的drawable
			setCompoundDrawablesWithIntrinsicBounds(leftDrawable, null,// top
					rightDrawable, // right
					null);// bottom
		}
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		leftDrawable = null;
		rightDrawable = null;
		bounds = null;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {        
        // Acts only on ACTION_UP while the clear icon is shown, and the event still reaches super
        // afterwards.
        if (getCompoundDrawables()[2] != null && event.getAction() == MotionEvent.ACTION_UP) {
            // The x position is measured from the view's left edge.
            int eventX = (int) event.getX();
            bounds = rightDrawable.getBounds();// 获取图片长度
            // The clear zone is twice the icon width from the right edge: with a width of 600 and
            // a 40-pixel icon, releases past x = 520 clear the text. getCompoundDrawables()[2] is
            // the right drawable currently shown, so nothing happens while it is hidden.
            if (eventX > (getWidth() - 2*bounds.width())) { // 触摸发生的位置在(使用宽度 - 2倍图片长度)以内
                setText("");
            }
        }
        return super.onTouchEvent(event);
	}
	
	
	
	@Override
	public void setCompoundDrawablesWithIntrinsicBounds(Drawable left, Drawable top, Drawable right, Drawable bottom) {
		// Null arguments leave the cache untouched, so the null right drawable passed when hiding
		// the icon does not erase it.
		if(null != right){
			this.rightDrawable = right;
		}
		if(null != left){
			this.leftDrawable = left;		
		}
		
		super.setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom);
	}
	
    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect){// 当EditText触发焦点
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        // On focus the icon follows the same empty or non-empty rule as setEditTextDrawable; on
        // focus loss only the left icon remains.
        if(focused){
            if (getText().toString().length() == 0) {// 没有数据的时候，显示左侧的drawable
                setCompoundDrawablesWithIntrinsicBounds(leftDrawable, null,// top
                        null, // right
                        null);// bottom
            } else 
            {// 已有数据的时候.显示右侧拆箱的drawable
                setCompoundDrawablesWithIntrinsicBounds(leftDrawable, null,// top
                        rightDrawable, // right
                        null);// bottom
            }
        }else{
        	setCompoundDrawablesWithIntrinsicBounds(leftDrawable, null, null, null);// 去除清空文本按钮
        }
    }
    
    /**
     * true selects ll_bg_edittext_err and false selects ll_bg_edittext. Both are resolved by name,
     * and the whole background is replaced on each call.
     */
    public void setError(boolean error){
    	if(error){
            setBackgroundDrawable(getResources().getDrawable(getResources().getIdentifier("ll_bg_edittext_err","drawable", getContext().getPackageName())));
    	}else{
            setBackgroundDrawable(getResources().getDrawable(getResources().getIdentifier("ll_bg_edittext","drawable", getContext().getPackageName())));    		
    	}
    }
}
