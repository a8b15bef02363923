/*
 * Shows a month and year picker made of two LLNumberPicker children inflated from the
 * ll_date_picker layout; there is no day column. The fields year, month (zero-based, as in
 * Calendar) and day hold the date. refreshValues pushes them into the pickers, and getYear and
 * getMonth read the pickers back. arrangeFields orders the pickers to follow the locale's date
 * pattern; it runs after init in the constructor and again on each updateDate. SavedState carries
 * the fields across recreation.
 */
package com.zenbevio.secure.customize.tc58.widget;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.zenbevio.secure.customize.tc58.adapter.NumberRangeAdapter;

import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/*******************************************************
 * 用于信用卡选择有效期的日期控件
 * 
 ******************************************************/
public class LLDatePicker extends FrameLayout {
	
	private Context context;
	private final LLNumberPicker monthPicker;

	private final LLNumberPicker yearPicker;
	
	private final NumberRangeAdapter monthAdapter;
	private final NumberRangeAdapter yearAdapter;
	
	OnDateChangedListener listener;
	int year;
	int month;
	int day;
	
	public LLDatePicker(Context context) {
		this(context,null);
		this.context = context;
	}

	public LLDatePicker(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		this.context = context;
	}

	public LLDatePicker(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		// Layout and ids are resolved by name with getIdentifier, so ll_date_picker, ll_month,
		// ll_year and ll_parent must exist in the app's resources.
		LayoutInflater.from(context).inflate(context.getResources().getIdentifier("ll_date_picker", "layout", context.getPackageName()), this, true);
		monthPicker = (LLNumberPicker) findViewById(context.getResources().getIdentifier("ll_month", "id", context.getPackageName()));
		monthPicker.setFormatter(LLNumberPicker.TWO_DIGIT_FORMATTER);
		monthAdapter = new NumberRangeAdapter(1, 12);
		monthPicker.setAdapter(monthAdapter);
		// 月份 1-12
		DateFormatSymbols symbols = new DateFormatSymbols();
		String[] monthDigital = symbols.getShortMonths();		
		monthPicker.setRange(1, 12, monthDigital);
		monthPicker.setSpeed(200L);
		monthPicker.setOnChangeListener(new DatePickerMonthListener(this));
		
		yearPicker = (LLNumberPicker) findViewById(context.getResources().getIdentifier("ll_year", "id", context.getPackageName()));
		// refreshValues and getYear convert between a year and its item index with the 1900
		// offset: 2025 is item 125.
		yearAdapter = new NumberRangeAdapter(1900, 2100);
		yearPicker.setAdapter(yearAdapter);
		yearPicker.setSpeed(100L);
		yearPicker.setOnChangeListener(new DatePickerDayListener(this));
		yearPicker.setRange(1900, 2100);

		// 获取当前日期
		Calendar calendar = Calendar.getInstance();
		year = calendar.get(Calendar.YEAR);
		month = calendar.get(Calendar.MONTH);
		day = calendar.get(Calendar.DAY_OF_MONTH);

		init(year, month, day, null);
		arrangeFields(monthDigital);

		// If the inherited constructor left the frame disabled, this call passes that state to
		// both pickers through the setEnabled override.
		if (!isEnabled())
			setEnabled(false);
	}
	
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		monthPicker.setEnabled(enabled);		
		yearPicker.setEnabled(enabled);		
	}
	
	/**
	 * Empties ll_parent and re-adds the pickers in the order their letters first appear in the
	 * date pattern, skipping quoted text. A 'd' is only marked as seen, since it has no picker.
	 * yyyy-MM-dd gives year then month, and MM/dd/yyyy gives month then year. Emptying first lets
	 * the same pickers be re-added on later calls.
	 */
	private void arrangeFields(String[] monthDigital) {
		
		String datePattern;

		// 数字月份名使用短日期格式，否则使用中等长度日期格式
		DateFormat dateFormat;
		// A first short month name that starts with 1 means months are named by number, which
		// selects the short date format; otherwise the medium one is used.
		if (monthDigital[0].startsWith("1")) {
			dateFormat = android.text.format.DateFormat.getDateFormat(getContext());
		} else {
			dateFormat = android.text.format.DateFormat.getMediumDateFormat(getContext());
		}
		if (dateFormat instanceof SimpleDateFormat) {
			datePattern = ((SimpleDateFormat) dateFormat).toPattern();
		} else {
			// Fallback field order as letters; for example, dMy places month before year.
			datePattern = new String(android.text.format.DateFormat.getDateFormatOrder(getContext()));
		}
		boolean monthAdded = false, dayAdded = false, yearAdded = false;
		int quoted = 0;
		LinearLayout parent = (LinearLayout) findViewById(context.getResources()
				.getIdentifier("ll_parent", "id", context.getPackageName()));
		parent.removeAllViews();
		for (int i = 0; i < datePattern.length(); i++) {
			char field = datePattern.charAt(i);
			if (field == '\'') {
				// Each apostrophe flips the quoted state, so letters between a pair of apostrophes
				// are literal text.
				quoted = 0 == quoted ? 1 : 0;
			}
			if (0 != quoted) {
				continue;
			} else if (field == 'd' && !dayAdded) {
				dayAdded = true;
			} else if ((field == 'M' || field == 'L') && !monthAdded) {
				monthAdded = true;
				parent.addView(monthPicker);
			} else if (field == 'y' && !yearAdded) {
				yearAdded = true;
				parent.addView(yearPicker);
			}
		}
		// A letter absent from the pattern still gets its picker, appended at the end.
		if (!monthAdded) {
			parent.addView(monthPicker);
		}
		if (!yearAdded) {
			parent.addView(yearPicker);
		}
	}


	/**
	 * The callback used to indicate the user changed the date.
	 */
	public static interface OnDateChangedListener {

		/**
		 * Called upon a date change.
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
		void onDateChanged(LLDatePicker view, int year, int monthOfYear,
				int dayOfMonth);
	}
	
	/**
	 * 用于现实年份的变化
	 * @param year
	 * @param month
	 * @param day
	 */
	public void updateDate(int year,int month, int day){
		// Also re-runs arrangeFields, so the picker order follows any locale change since
		// construction.
		this.year = year;
		this.month = month;
		this.day = day;
		refreshValues();
		DateFormatSymbols symbols = new DateFormatSymbols();
		String[] monthDigital = symbols.getShortMonths();
		arrangeFields(monthDigital);
	}
	
	@Override
	protected void dispatchRestoreInstanceState(SparseArray<Parcelable> container){
		// Children are not restored from the container, so the pickers take no saved state of
		// their own.
		dispatchThawSelfOnly(container);
	}

	@Override
	protected Parcelable onSaveInstanceState() {
		Parcelable superState = super.onSaveInstanceState();
		return new SavedState(superState, year, month,
				day);
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		// The cast expects the SavedState built by onSaveInstanceState.
		SavedState savedState = (SavedState) state;
		super.onRestoreInstanceState(savedState.getSuperState());
		year = savedState.getYear();
		month = savedState.getMonth();
		day = savedState.getDay();
	}
	/**
	 * Initialize the state.
	 * 
	 * @param year
	 *            The initial year.
	 * @param monthOfYear
	 *            The initial month <strong>starting from zero</strong>.
	 * @param dayOfMonth
	 *            The initial day of the month.
	 * @param onDateChangedListener
	 *            How user is notified date is changed by user, can be null.
	 */
	public void init(int year, int monthOfYear, int dayOfMonth,
			OnDateChangedListener onDateChangedListener) {
		this.year = year;
		this.month = monthOfYear;
		this.day = dayOfMonth;
		listener = onDateChangedListener;
		refreshValues();
	}
	
	private void refreshValues() {
		// setCurrent takes the shown value and setCurrentItem the index from 0: year 2025 gives
		// 2025 and 125, and month 2 (March) gives 3 and 2.
		yearPicker.setCurrent(year);
		yearPicker.setCurrentItem(year - 1900);
		monthPicker.setCurrent(month + 1);		
		monthPicker.setCurrentItem(month);
	}

	/**
	 * @return The selected year.
	 */
	public int getYear() {
		// Adds back the 1900 offset; for example, item 125 gives 2025.
		return yearPicker.getCurrentItem() + 1900;
	}

	/**
	 * @return The selected month.
	 */
	public int getMonth() {
		// The item index is already the zero-based month.
		return monthPicker.getCurrentItem();
	}

	/**
	 * @return The selected day of month.
	 */
	public int getDayOfMonth() {
		// With no day picker, this is the day last stored by init, updateDate or restore.
		return day;
	}

	/**
	 * The picker's date as saved with the view hierarchy.
	 */
	static class SavedState extends BaseSavedState {
		private final int year;
		private final int month;
		private final int day;

		SavedState(Parcelable superState, int year, int month, int day) {
			super(superState);
			this.year = year;
			this.month = month;
			this.day = day;
		}

		/**
		 * Reads in writeToParcel's order: superclass state first, then year, month, day.
		 */
		private SavedState(Parcel in) {
			super(in);
			year = in.readInt();
			month = in.readInt();
			day = in.readInt();
		}

		int getYear() {
			return year;
		}

		int getMonth() {
			return month;
		}

		int getDay() {
			return day;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			super.writeToParcel(dest, flags);
			dest.writeInt(year);
			dest.writeInt(month);
			dest.writeInt(day);
		}

		public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
			public SavedState createFromParcel(Parcel in) {
				return new SavedState(in);
			}

			public SavedState[] newArray(int size) {
				return new SavedState[size];
			}
		};
	}
}
