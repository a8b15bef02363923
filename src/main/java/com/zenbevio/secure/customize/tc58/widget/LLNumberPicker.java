package com.zenbevio.secure.customize.tc58.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.zenbevio.secure.customize.tc58.adapter.NumberRangeAdapter;

import java.util.Locale;

/**
 * A number picker with increment and decrement buttons (long press repeats), a text field
 * showing the value and a WheelView over the adapter's items. Its layout is found by name
 * ("ll_number_picker" with ll_increment, ll_input, ll_wheel, ll_decrement).
 */
public class LLNumberPicker extends LinearLayout {

	public interface OnChangedListener {
		void onChanged(LLNumberPicker picker, int oldVal, int newVal);
	}

	public interface Formatter {
		String toString(int value);
	}

	public static final Formatter TWO_DIGIT_FORMATTER = new Formatter() {
		public String toString(int value) {
			return String.format(Locale.US, "%02d", value);
		}
	};

	final Context context;
	final EditText inputText;
	final WheelView wheelView;
	final View container;
	final Runnable repeater = new NumberPickerRepeater(this);
	boolean isIncrementing;
	boolean isDecrementing;
	int value;
	long repeatDelay = 300;

	private final View incrementButton;
	private final View decrementButton;
	private int start;
	private int end;
	private String[] displayedValues;
	private Formatter formatter;
	private OnChangedListener listener;
	/** true while the value is set from code, so the wheel's change is not reported */
	private boolean settingItem;

	public LLNumberPicker(Context context) {
		this(context, null);
	}

	public LLNumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		setOrientation(VERTICAL);
		LayoutInflater.from(context).inflate(id("ll_number_picker", "layout"), this, true);
		container = this;

		View.OnClickListener clickListener = new NumberPickerClickListener(this);
		View.OnLongClickListener longClickListener = new NumberPickerLongClickListener(this);
		View.OnTouchListener stopRepeat = new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
					isIncrementing = false;
					isDecrementing = false;
				}
				return false;
			}
		};
		incrementButton = findViewById(id("ll_increment", "id"));
		decrementButton = findViewById(id("ll_decrement", "id"));
		for (View button : new View[] { incrementButton, decrementButton }) {
			button.setOnClickListener(clickListener);
			button.setOnLongClickListener(longClickListener);
			button.setOnTouchListener(stopRepeat);
		}

		inputText = (EditText) findViewById(id("ll_input", "id"));
		inputText.setOnFocusChangeListener(new NumberPickerFocusListener(this));

		wheelView = (WheelView) findViewById(id("ll_wheel", "id"));
		wheelView.addChangingListener(new NumberPickerWheelListener(this));
		// runs after NumberPickerWheelListener has taken the wheel's value; a turn of the wheel
		// by the user is reported like a button step
		wheelView.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				updateView();
				if (!settingItem && listener != null) {
					listener.onChanged(LLNumberPicker.this, start + oldValue, value);
				}
			}
		});
	}

	private int id(String name, String type) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	public void setOnChangeListener(OnChangedListener listener) {
		this.listener = listener;
	}

	public void setFormatter(Formatter formatter) {
		this.formatter = formatter;
	}

	public void setAdapter(NumberRangeAdapter adapter) {
		wheelView.setAdapter(adapter);
	}

	public void setRange(int start, int end) {
		setRange(start, end, null);
	}

	/** displayedValues, when given, are shown instead of the numbers start..end. */
	public void setRange(int start, int end, String[] displayedValues) {
		this.start = start;
		this.end = end;
		this.displayedValues = displayedValues;
		value = start;
		updateView();
	}

	public void setSpeed(long speed) {
		repeatDelay = speed;
	}

	/** Sets the value without telling the OnChangedListener. */
	public void setCurrent(int current) {
		value = current;
		updateView();
	}

	/** Turns the wheel to the item without telling the OnChangedListener. */
	public void setCurrentItem(int index) {
		settingItem = true;
		try {
			wheelView.setCurrentItem(index);
		} finally {
			settingItem = false;
		}
	}

	public int getCurrentItem() {
		return wheelView.getCurrentItem();
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		incrementButton.setEnabled(enabled);
		decrementButton.setEnabled(enabled);
		inputText.setEnabled(enabled);
		wheelView.setEnabled(enabled);
	}

	/** Steps to the value (wrapping around the range) and tells the OnChangedListener. */
	void changeCurrent(int current) {
		if (current > end) {
			current = start;
		} else if (current < start) {
			current = end;
		}
		int old = value;
		value = current;
		setCurrentItem(current - start);
		updateView();
		if (listener != null) {
			listener.onChanged(this, old, current);
		}
	}

	void hideSoftInput(View view) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	private void updateView() {
		if (displayedValues != null && value >= start && value - start < displayedValues.length) {
			inputText.setText(displayedValues[value - start]);
		} else if (formatter != null) {
			inputText.setText(formatter.toString(value));
		} else {
			inputText.setText(String.valueOf(value));
		}
	}
}
