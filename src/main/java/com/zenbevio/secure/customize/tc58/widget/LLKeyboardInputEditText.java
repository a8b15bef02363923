/*
 * An LLInputEditText that keeps the system input method closed and shows an on-screen
 * LLKeyboardView instead. The view is found in the hosting Activity by the id ll_keyboardview and
 * loaded with the ll_idcard_keyboard layout. It is looked up lazily on a focus change or touch
 * release, shown on focus gain or release, and hidden on focus loss; keys go to a
 * KeyboardActionListener bound to this field. The input type is held at TYPE_NULL. setError paints
 * the parent instead when a sibling LLPasswordTransformationImage is present.
 */
package com.zenbevio.secure.customize.tc58.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Build;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.KeyListener;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.inputmethod.InputMethodManager;

import java.lang.reflect.Method;

/**
 * 用于输入信用卡信息的自定义EditText
 * 输入身份证
 */
public class LLKeyboardInputEditText extends LLInputEditText {
	/**
	 * Null until found; while null, showing and hiding the keyboard do nothing.
	 */
	LLKeyboardView keyboardView = null;
	/**
	 * The key listener saved by setInputType when it is also an InputFilter, as one built from
	 * android:digits is.
	 */
	InputFilter keyFilter;
	
	public static final String TAG = "IdCardInputEditText";
	
	private KeyboardView.OnKeyboardActionListener actionListener = new KeyboardActionListener(this);

	TransformationMethod transformationMethod = PasswordTransformationMethod.getInstance();

	public LLKeyboardInputEditText(Context context) {
		super(context);
		configureInput();
	}

	public LLKeyboardInputEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		configureInput();
	}

	public LLKeyboardInputEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		configureInput();
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);

		Context context = getContext();
		// Any context other than an Activity skips all keyboard handling here.
		if (context != null && context instanceof Activity) {
			// 如果activity正在被Destroy当中，不做以下操作
			if (((Activity) context).isFinishing())
				return;

			// 初始化键盘
			if (keyboardView == null) {
				// Retried on each event until found; onTouchEvent runs the same setup, and
				// whichever comes first loads it.
				keyboardView = (LLKeyboardView) ((Activity) context).findViewById(getResources()
						.getIdentifier("ll_keyboardview", "id", context.getPackageName()));
				if (keyboardView != null) {
					int keyboardid = getResources().getIdentifier("ll_idcard_keyboard", "xml", context.getPackageName());
					Keyboard keyboard = new Keyboard(context, keyboardid);
					keyboardView.setKeyboard(keyboard);
					keyboardView.setEnabled(true);
					keyboardView.setPreviewEnabled(false);
				}
			}
			
			if (focused) {
				hideSystemKeyboard();
				showCustomSoftInput();
			} else {
				hideCustomSoftInput();
			}
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// super runs first, so an inherited clear-icon tap has already emptied the text before the
		// keyboard shows.
		boolean result = super.onTouchEvent(event);
		// 如果是抬起事件
		if (event.getAction() == MotionEvent.ACTION_UP) {
			hideSystemKeyboard();
			
			Context context = getContext();
			if (context != null && context instanceof Activity) {
				// 如果activity正在被Destroy当中，不做以下操作
				if (((Activity) context).isFinishing())
					return result;
				
				// 初始化键盘
				if (keyboardView == null) {
					keyboardView = (LLKeyboardView) ((Activity) context).findViewById(getResources()
							.getIdentifier("ll_keyboardview", "id", context.getPackageName()));
					if (keyboardView != null) {
						int keyboardid = getResources().getIdentifier("ll_idcard_keyboard", "xml", context.getPackageName());
						Keyboard keyboard = new Keyboard(context, keyboardid);
						keyboardView.setKeyboard(keyboard);
						keyboardView.setEnabled(true);
						keyboardView.setPreviewEnabled(false);
					}
				}
				showCustomSoftInput();
			}
		}
		return result;
	}

	/**
	 * 显示自定义键盘
	 */
	public void showCustomSoftInput() {
		if (keyboardView != null) {
			// The listener is set on each show, so a keyboard view shared by several fields sends
			// keys to the field shown last.
			keyboardView.setOnKeyboardActionListener(actionListener);
			keyboardView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 隐藏自定义键盘
	 */
	public void hideCustomSoftInput() {
		if (keyboardView != null) {
			keyboardView.setVisibility(View.GONE);
		}
	}

	/**
	 * 显示系统键盘
	 */
	final void showSystemKeyboard(View view) {
		Context context = getContext();
		if (context != null) {
			InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
		}
	}

	/**
	 * 隐藏系统键盘
	 */
	private void hideSystemKeyboard() {
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		// HIDE_NOT_ALWAYS closes the input method unless it was opened explicitly.
		imm.hideSoftInputFromWindow(getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

		try {
			Class<?> cls = getClass();
			// getMethod finds only public methods; where setShowSoftInputOnFocus is missing, the
			// exception is swallowed and only the hide above applies.
			Method setShowSoftInputOnFocus = cls.getMethod("setShowSoftInputOnFocus", boolean.class);
			setShowSoftInputOnFocus.setAccessible(true);
			setShowSoftInputOnFocus.invoke(this, false);
		} catch (Exception e) {

		}
	}

	private void configureInput() {
		// No long-press menu, so no text selection or paste.
		setLongClickable(false);
		
		setInputType(InputType.TYPE_NULL);
	}

	@Override
	public boolean onCheckIsTextEditor() {
		// From Honeycomb on, this reports true even though TYPE_NULL would make TextView report
		// false, so the field still counts as a text editor.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			return super.onCheckIsTextEditor();
		}
		
		return true;
	}

	/**
	 * 设置输入类信息
	 * 
	 * @param input
	 */
	@Override
	public void setInputType(int input) {
		// Whatever type is requested, TYPE_NULL is applied. The current key listener is first kept
		// as keyFilter when it is an InputFilter.
		KeyListener keyListener = getKeyListener();
		if (keyListener != null && keyListener instanceof InputFilter) {
			keyFilter = (InputFilter) keyListener;
		}
		
		super.setInputType(InputType.TYPE_NULL);
	}
	
	@Override
	public void setError(boolean error) {
		boolean replace = false;
		ViewParent parent = this.getParent();
		View v = this;
		
		// If any child of a ViewGroup parent is an LLPasswordTransformationImage, the background
		// goes on the parent so it covers the field and the image together; otherwise it goes on
		// this field.
		if(null != parent && parent instanceof ViewGroup){
			ViewGroup group = (ViewGroup) parent;
			
			int count = group.getChildCount();
			for(int i = 0; i < count; i++){
				View child = group.getChildAt(i);
				if(child instanceof LLPasswordTransformationImage){
					replace = true;
					break;
				}
			}
		}
		
		if(replace){
			v = (View) parent;
		}
		
        if(error){
            v.setBackgroundDrawable(getResources().getDrawable(getResources().getIdentifier("ll_bg_edittext_err","drawable", getContext().getPackageName())));
    	}else{
            v.setBackgroundDrawable(getResources().getDrawable(getResources().getIdentifier("ll_bg_edittext","drawable", getContext().getPackageName())));    		
    	}
	}
}
