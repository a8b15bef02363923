/*
 * Copies the wheel's selected item into the picker's value by parsing the item's label as an
 * integer.
 */
package com.zenbevio.secure.customize.tc58.widget;

class NumberPickerWheelListener implements OnWheelChangedListener {
    final LLNumberPicker numberPicker;

    NumberPickerWheelListener(LLNumberPicker numberPicker) {
        this.numberPicker = numberPicker;
    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        // The 年 and 月 suffixes are stripped first, so the label "12月" becomes 12; any other
        // non-digit text makes parseInt throw.
        numberPicker.value = Integer.parseInt(numberPicker.wheelView.getAdapter()
                .getItem(newValue).replace("年", "")
                .replace("月", ""));
    }
}
