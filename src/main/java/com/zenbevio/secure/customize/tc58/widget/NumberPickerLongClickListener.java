/*
 * Starts auto-repeat while an increment or decrement button is held. It clears focus from the
 * input field, sets the matching direction flag on the picker, and posts the picker's shared
 * repeater to its container, which then keeps stepping the value.
 */
package com.zenbevio.secure.customize.tc58.widget;

import android.view.View;

class NumberPickerLongClickListener implements View.OnLongClickListener {
    final LLNumberPicker numberPicker;

    NumberPickerLongClickListener(LLNumberPicker numberPicker) {
        this.numberPicker = numberPicker;
    }

    public boolean onLongClick(View view) {

        /*
         * The text view may still have focus so clear it's focus.
		 */
        numberPicker.inputText.clearFocus();

        // Ids are looked up by name in the app's package; a view matching neither id sets no flag
        // and posts nothing.
        if (numberPicker.context.getResources().getIdentifier("ll_increment", "id",
                numberPicker.context.getPackageName()) == view.getId()) {
            numberPicker.isIncrementing = true;
            numberPicker.container.post(numberPicker.repeater);
        } else if (numberPicker.context.getResources().getIdentifier("ll_decrement", "id",
                    numberPicker.context.getPackageName()) == view.getId()) {
            numberPicker.isDecrementing = true;
            numberPicker.container.post(numberPicker.repeater);
        }

        // Returning true consumes the long press, so no ordinary click follows it.
        return true;
    }
}
