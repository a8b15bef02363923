package com.zenbevio.secure.customize.tc58.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.util.Calendar;

/**
 * 用于信用卡有效期选择时使用的对话框
 * 
 */
public class LLDatePickerDialog extends LLAlertDialog implements
		DialogInterface.OnClickListener, LLDatePicker.OnDateChangedListener {

	private final LLDatePicker datePicker;
	private final OnDateSetListener dateSetListener;

	private final Calendar calendar;
	private final DateFormat dateFormat;
	private final String[] weekdays;
	
	/**
	 * The call back used to indicate the user is done filling in the date.
	 */
	public static interface OnDateSetListener {

		/**
		 * Called upon selecting the date.
		 * 
		 * @param view
		 *            The view associated with this listener.
		 * @param year
		 *            The year that was set.
		 * @param monthOfYear
		 *            The month that was set (0-11) for compatibility with
		 *            {@link Calendar}.
		 * @param dayOfMonth
		 *            The day of the month that was set.
		 */
		void onDateSet(LLDatePicker view, int year, int monthOfYear,
				int dayOfMonth);
	}
	
	private int year;
	private int month;
	private int day;

	/**
	 * Creates a new date picker dialog using the ll_date_Dialog style.
	 * 
	 * @param context
	 *            the parent context
	 * @param callBack
	 *            how parent is notified date is set
	 * @param year
	 *            the initial year of the dialog
	 * @param monthOfYear
	 *            the initial month of the dialog
	 * @param dayOfMonth
	 *            the initial day of the dialog
	 */
	public LLDatePickerDialog(Context context, OnDateSetListener callBack,
			int year, int monthOfYear, int dayOfMonth) {
		// The style is resolved by name. getIdentifier returns 0 when "ll_date_Dialog" is not
		// found in the package.
		this(context, context.getResources().getIdentifier("ll_date_Dialog", "style", context.getPackageName()),
				callBack, year, monthOfYear, dayOfMonth);
	}

	/**
	 * Creates a new date picker dialog.
	 * 
	 * @param context
	 *            the parent context
	 * @param theme
	 *            the theme to apply to this dialog
	 * @param listener
	 *            how the parent is notified that the date is set
	 * @param year
	 *            the initial year of the dialog
	 * @param monthOfYear
	 *            the initial month of the dialog
	 * @param dayOfMonth
	 *            the initial day of the dialog
	 */
	public LLDatePickerDialog(Context context, int theme,
			OnDateSetListener listener, int year, int monthOfYear, int dayOfMonth) {
		super(context, theme);

		dateSetListener = listener;
		this.year = year;
		this.month = monthOfYear;
		this.day = dayOfMonth;
		
		DateFormatSymbols symbols = new DateFormatSymbols();
		weekdays = symbols.getShortWeekdays();
		dateFormat = DateFormat.getDateInstance(DateFormat.FULL);
		calendar = Calendar.getInstance();
		// Touches only the calendar and the title, so it can run before datePicker is assigned.
		updateCalendar(this.year,this.month,this.day);
		
		final String positiveText = "完成";
		// This is the only button. Its clicks arrive in onClick below.
		setButton(positiveText, this);
		
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(context.getResources().getIdentifier("ll_date_picker_dialog", "layout", context.getPackageName()), null);
		setView(view);
		
		datePicker = (LLDatePicker) view.findViewById(context.getResources().getIdentifier("ll_datePicker", "id", context.getPackageName()));
		// The dialog registers itself as the picker's listener, so the picker's date changes reach
		// onDateChanged.
		datePicker.init(this.year, this.month, this.day, this);
		
	}
	
	@Override
	public void show() {
		super.show();
	}
	

	/**
	 * {@inheritDoc}
	 * 
	 * <p>
	 * Gets the current value from the date picker and calls the callback
	 * used to indicate the user is done filling in the date.
	 * </p>
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// With no listener, a click reports nothing.
		if (null != dateSetListener) {
			datePicker.clearFocus();
			// The day is the picker's stored value, because no control changes it.
			dateSetListener.onDateSet(datePicker, datePicker.getYear(),
					datePicker.getMonth(), datePicker.getDayOfMonth());
		}
	}

	@Override
	public void onDateChanged(LLDatePicker view, int year,
			int monthOfYear, int dayOfMonth) {
		updateCalendar(year, monthOfYear, dayOfMonth);
		// Pushes the date back into the picker, which also rebuilds its field layout.
		updateDate(year, monthOfYear, dayOfMonth);
	}
	
	public void updateDate(int year,int monthOfYear, int dayOfMonth){
		this.year = year;
		this.month = monthOfYear;
		this.day = dayOfMonth;
		datePicker.updateDate(year, monthOfYear, dayOfMonth);
	}
	
	
	/**
	 * The title is fixed text whatever the date. Only the calendar follows the chosen values.
	 */
	private void updateCalendar(int year, int month, int day) {
		calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, day);
		setTitle("输入信用卡有效期");
	}
	
	@Override
	public Bundle onSaveInstanceState() {
		Bundle state = super.onSaveInstanceState();
		// The values are read from the picker's getters, so they round-trip through init on
		// restore.
		state.putInt("year", datePicker.getYear());
		state.putInt("month", datePicker.getMonth());
		state.putInt("day", datePicker.getDayOfMonth());
		return state;
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Bundle.getInt returns 0 for a missing key.
		int year = savedInstanceState.getInt("year");
		int month = savedInstanceState.getInt("month");
		int day = savedInstanceState.getInt("day");
		// Calling init again re-registers this dialog as the picker's listener after a restore.
		datePicker.init(year, month, day, this);
		updateCalendar(year,month,day);
	}	
}
