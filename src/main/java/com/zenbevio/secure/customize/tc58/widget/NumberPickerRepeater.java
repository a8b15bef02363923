/*
 * Moves the picker's value by one in the direction whose flag is set, then reposts itself after
 * repeatDelay. Once both flags are false, a run does nothing and the loop stops.
 */
package com.zenbevio.secure.customize.tc58.widget;

class NumberPickerRepeater implements Runnable {
    final LLNumberPicker numberPicker;

    NumberPickerRepeater(LLNumberPicker numberPicker) {
        this.numberPicker = numberPicker;
    }

    public void run() {
        // If both flags are set, the increment is used.
        if (numberPicker.isIncrementing) {
            numberPicker.changeCurrent(numberPicker.value + 1);
            numberPicker.container.postDelayed(this, numberPicker.repeatDelay);
        } else if (numberPicker.isDecrementing) {
            numberPicker.changeCurrent(numberPicker.value - 1);
            numberPicker.container.postDelayed(this, numberPicker.repeatDelay);
        }
    }
}
