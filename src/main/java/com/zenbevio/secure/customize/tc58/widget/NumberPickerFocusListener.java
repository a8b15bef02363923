/*
 * Hides the soft keyboard from a number picker's view once that view loses focus; gaining focus
 * does nothing.
 */
package com.zenbevio.secure.customize.tc58.widget;

import android.view.View;

class NumberPickerFocusListener implements View.OnFocusChangeListener {
    final LLNumberPicker numberPicker;

    NumberPickerFocusListener(LLNumberPicker numberPicker) {
        this.numberPicker = numberPicker;
    }

    public void onFocusChange(final View v, final boolean hasFocus) {
        /*
         * When focus is lost hide the soft input.
		 */
        if (!hasFocus) {
            numberPicker.hideSoftInput(v);
        }
    }
}
