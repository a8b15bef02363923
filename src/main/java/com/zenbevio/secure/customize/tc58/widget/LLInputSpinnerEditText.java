/*
 * A text field whose right icon is always shown, since both branches of setEditTextDrawable pass
 * the same drawables. A touch released near the right edge clears its text. Drawables are cached
 * by an override that ignores null arguments, and a SpinnerTextWatcher is attached at
 * construction.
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
public class LLInputSpinnerEditText extends EditText {

	/** 右侧drawable */
	private Drawable rightDrawable;
	/** 左侧drawable */
	private Drawable leftDrawable;
	public static final String TAG = "LLInputSpinnerEditText";
	
	private Rect bounds;

	public LLInputSpinnerEditText(Context context) {
		super(context);
		initialize(context);
	}
	
	public LLInputSpinnerEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context);
	}

	public LLInputSpinnerEditText(Context context, AttributeSet attrs,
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
		SpinnerTextWatcher watcher = new SpinnerTextWatcher(this, context);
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
		if (getText().toString().length() == 0) {
			setCompoundDrawablesWithIntrinsicBounds(leftDrawable, null,// top
					rightDrawable, // right
					null);// bottom
		} else 
		{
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
        // Checks the cached right icon rather than the one currently displayed.
        if (rightDrawable != null && event.getAction() == MotionEvent.ACTION_UP) {
            int eventX = (int) event.getX();
            bounds = rightDrawable.getBounds();// 获取图片长度
            // The zone is three icon widths wide: with a width of 600 and a 40-pixel icon, x above
            // 480 clears the text.
            if (eventX > (getWidth() - 3*bounds.width())) { // 触摸发生的位置在(使用宽度 - 3倍图片长度)以内
                setText("");
                // Turning the release into ACTION_CANCEL makes super end the gesture as cancelled
                // instead of handling it as a completed tap.
                event.setAction(MotionEvent.ACTION_CANCEL);// 去除遗留问题
            }
        }
        return super.onTouchEvent(event);
	}
	
	
	
	@Override
	public void setCompoundDrawablesWithIntrinsicBounds(Drawable left, Drawable top, Drawable right, Drawable bottom) {
		// Null arguments keep the previous cached drawable.
		if(null != right){
			this.rightDrawable = right;
		}
		if(null != left){
			this.leftDrawable = left;		
		}
		
		super.setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom);
	}
}
