/*
 * Keeps the last non-null left and right compound drawables and shows the right one only while the
 * field has focus; the left one stays. Typing is handled by an attached CardIdTextWatcher.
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
 * 信用卡号输入类
 * 
 * 
 */
public class LLInputCardIdEditText extends EditText {

	/** 右侧drawable */
	private Drawable rightDrawable;
	/** 左侧drawable */
	private Drawable leftDrawable;

	public LLInputCardIdEditText(Context context) {
		super(context);
		initialize(context);
	}

	public LLInputCardIdEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context);
	}

	public LLInputCardIdEditText(Context context, AttributeSet attrs,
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
		// Applies the cached drawables. The fields have no initializer, so anything the override
		// stores during the superclass constructor survives to this point.
		setEditTextDrawable(context);
		CardIdTextWatcher watcher = new CardIdTextWatcher(this, context);
		addTextChangedListener(watcher);
	}

	/**
	 * <p>
	 * 设置EditText左右两侧的图标
	 * </p>
	 * 
	 * @param context
	 */
	final void setEditTextDrawable(Context context) {
		setCompoundDrawablesWithIntrinsicBounds(leftDrawable, null,
				rightDrawable, null);
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		leftDrawable = null;
		rightDrawable = null;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
        // Touch handling is left entirely to EditText.
        return super.onTouchEvent(event);
	}
    
	/**
	 * Only non-null arguments replace the cache, so hiding the right icon with null keeps it
	 * available for restoring on focus.
	 */
	@Override
	public void setCompoundDrawablesWithIntrinsicBounds(Drawable left, Drawable top, Drawable right, Drawable bottom) {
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
        // Gaining focus restores the cached right icon; losing it removes that icon and keeps the
        // left.
        if(focused){
            setCompoundDrawablesWithIntrinsicBounds(leftDrawable, null, rightDrawable, null);// 恢复清空文本按钮
        }else{
        	setCompoundDrawablesWithIntrinsicBounds(leftDrawable, null, null, null);// 去除清空文本按钮
        }
    }
}
