/*
 * Handles taps on a number picker's increment and decrement buttons. It hides the soft keyboard
 * from the input field, gives that field focus, and then moves the value up or down by one.
 */
package com.zenbevio.secure.customize.tc58.widget;

import android.view.View;

class NumberPickerClickListener implements View.OnClickListener {
    final LLNumberPicker numberPicker;

    NumberPickerClickListener(LLNumberPicker numberPicker) {
        this.numberPicker = numberPicker;
    }

    public void onClick(View v) {
        numberPicker.hideSoftInput(numberPicker.inputText);
        if (!numberPicker.inputText.hasFocus())
            numberPicker.inputText.requestFocus();

        // Button ids are resolved by name at run time; a view matching neither id leaves the value
        // unchanged.
        if (numberPicker.context.getResources().getIdentifier("ll_increment", "id",
                numberPicker.context.getPackageName()) == v.getId()) {
            numberPicker.changeCurrent(numberPicker.value + 1);
        } else if (numberPicker.context.getResources().getIdentifier("ll_decrement", "id",
                    numberPicker.context.getPackageName()) == v.getId()) {
            numberPicker.changeCurrent(numberPicker.value - 1);
        }
    }
}
