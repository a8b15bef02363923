/*
 * Handles a number picker change by storing the new value as the date picker's year, then reports
 * the full date to its listener if one is set.
 */
package com.zenbevio.secure.customize.tc58.widget;

/**
 * 监听年份
 */
class DatePickerDayListener implements LLNumberPicker.OnChangedListener {
	final LLDatePicker datePicker;

	DatePickerDayListener(LLDatePicker datePicker) {
		this.datePicker = datePicker;
	}

	public void onChanged(LLNumberPicker picker, int oldVal, int newVal) {
		datePicker.year = newVal;
		if (datePicker.listener != null) {
			datePicker.listener.onDateChanged(datePicker, datePicker.year, datePicker.month, datePicker.day);
		}
	}
}
