package com.zenbevio.secure.customize.tc58.widget;

import android.content.Context;
import android.inputmethodservice.KeyboardView;
import android.util.AttributeSet;

/**
 * The on-screen keyboard (id ll_keyboardview) that LLKeyboardInputEditText shows for ID numbers.
 */
public class LLKeyboardView extends KeyboardView {

	public LLKeyboardView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
