/*
 * Acts as an eye toggle beside a password field: each click switches the sibling
 * LLKeyboardInputEditText between plain and masked text and swaps its own icon. The field is found
 * lazily by scanning the parent's children and is cached once found. Showing and hiding both save
 * the cursor before changing the transformation method and restore it afterwards. Both do nothing
 * at all when no field is found.
 */
package com.zenbevio.secure.customize.tc58.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;

/**
 * 密码框
 * 
 */
public class LLPasswordTransformationImage extends ImageView implements View.OnClickListener {

	/**
	 * True means the text is shown plainly. It starts true and changes only when showPassword or
	 * hidePassword finds a field.
	 */
	private boolean passwordShown = true;
	/**
	 * Cached sibling field; it stays null until getEditText finds one.
	 */
	private LLKeyboardInputEditText editText;

	public LLPasswordTransformationImage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public LLPasswordTransformationImage(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public LLPasswordTransformationImage(Context context) {
		super(context);
		init();
	}

	private void init() {
		setOnClickListener(this);
	}

	/**
	 * 更改密码框样式
	 */
	private void togglePassword() {
		// If no field is found, the flag does not change, so the next click attempts the same
		// switch again.
		if (passwordShown) {
			hidePassword();
		} else {
			showPassword();
		}
	}

	/**
	 * 显示不同密码框样式
	 */
	public void showPassword() {
		LLKeyboardInputEditText editText = getEditText();
		if (editText != null) {
			// The icon is looked up by name in the app's package at run time, not through a
			// compiled resource id.
			Drawable shownIcon = getResources().getDrawable(getResources().getIdentifier("ll_eye_password_see_selector", "drawable", getContext().getPackageName()));
			if (shownIcon != null) {
				setImageDrawable(shownIcon);
			}
			// A value of -1 means there is no selection, so the cursor is not restored.
			int position = editText.getSelectionStart();
			editText.setTransformationMethod(null);
			if (position != -1) {
				editText.setSelection(position);
			}
			passwordShown = true;
		}
	}

	public void hidePassword() {
		LLKeyboardInputEditText editText = getEditText();
		if (editText != null) {
			Drawable hiddenIcon = getResources().getDrawable(getResources().getIdentifier("ll_eye_password_hidden_selector", "drawable", getContext().getPackageName()));
			if (hiddenIcon != null) {
				setImageDrawable(hiddenIcon);
			}
			int position = editText.getSelectionStart();
			// The masking method puts a placeholder in place of each character on screen while the
			// stored text stays unchanged.
			editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
			if (position != -1) {
				editText.setSelection(position);
			}
			passwordShown = false;
		}
	}

	public void onClick(View v) {
		togglePassword();
	}

	/**
	 * find the attached editText of the eye
	 */
	public LLKeyboardInputEditText getEditText() {
		// The search runs only while nothing is cached. With no ViewGroup parent or no matching
		// sibling, null is returned and the search repeats on the next call.
		if (editText == null) {
			ViewParent parent = getParent();
			if (parent != null && parent instanceof ViewGroup) {
				ViewGroup viewGroup = (ViewGroup) parent;
				int count = viewGroup.getChildCount();
				for (int i = 0; i < count; i++) {
					View child = viewGroup.getChildAt(i);
					// The first matching child is taken, so if there are two such fields only the
					// earlier one is toggled.
					if (child instanceof LLKeyboardInputEditText) {
						editText = (LLKeyboardInputEditText) child;
						break;
					}
				}
			}
		}
		return editText;
	}
}
