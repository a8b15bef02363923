/*
 * Handles a number picker change by storing it as the date picker's month, then reports the full
 * date to its listener when one is set.
 */
package com.zenbevio.secure.customize.tc58.widget;

class DatePickerMonthListener implements LLNumberPicker.OnChangedListener {
	final LLDatePicker datePicker;

	DatePickerMonthListener(LLDatePicker datePicker) {
		this.datePicker = datePicker;
	}

	public void onChanged(LLNumberPicker picker, int oldVal, int newVal) {
		// Subtracts one so the stored month is zero-based: a picker value of 3 stores 2.
		datePicker.month = newVal - 1;
		if (datePicker.listener != null) {
			datePicker.listener.onDateChanged(datePicker, datePicker.year, datePicker.month, datePicker.day);
		}
	}
}
