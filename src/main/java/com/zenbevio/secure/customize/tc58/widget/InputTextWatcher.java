package com.zenbevio.secure.customize.tc58.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;

/**
 * Updates the field's icons after each change of its text.
 */
class InputTextWatcher implements TextWatcher {
	private final LLInputEditText editText;
	private final Context context;

	InputTextWatcher(LLInputEditText editText, Context context) {
		this.editText = editText;
		this.context = context;
	}

	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	public void afterTextChanged(Editable s) {
		editText.setEditTextDrawable(context);
	}
}
