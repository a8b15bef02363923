package com.zenbevio.secure.customize.tc58.widget;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

    private static final CharSequence[] BANKS = { "工商银行", "招商银行" };
    private Activity activity;
    private final List<Integer> clicks = new ArrayList<Integer>();
    private final DialogInterface.OnClickListener record = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            clicks.add(which);
        }
    };

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private int id(String name, String type) {
        return activity.getResources().getIdentifier(name, type, activity.getPackageName());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    @Test
    public void alertBuilderAppliesTitleMessageItemsAndPositiveButton() {
        AlertDialog dialog = new LLAlertDialog.Builder(activity).setTitle("提示").setMessage("卡号有误")
                .setPositiveButton("确定", record).setNegativeButton("取消", record).show();
        assertEquals("提示", ((TextView) dialog.findViewById(id("ll_custom_alertTitle", "id"))).getText().toString());
        assertEquals("卡号有误", ((TextView) dialog.findViewById(id("ll_custom_message", "id"))).getText().toString());
        assertEquals("确定", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertNull(dialog.getButton(DialogInterface.BUTTON_NEGATIVE));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Arrays.asList(DialogInterface.BUTTON_POSITIVE), clicks);
        assertFalse(dialog.isShowing());

        // items take the message's place; a click reports the index and closes
        clicks.clear();
        dialog = new LLAlertDialog.Builder(activity).setItems(BANKS, record).show();
        ListView list = dialog.getListView();
        assertSame(dialog.findViewById(id("ll_custom_contentPanel", "id")), list.getParent());
        click(list, 1);
        assertEquals(Arrays.asList(1), clicks);
        assertFalse(dialog.isShowing());

        // single choice: preselected, stays open on a click
        clicks.clear();
        dialog = new LLAlertDialog.Builder(activity).setSingleChoiceItems(BANKS, 1, record).show();
        list = dialog.getListView();
        assertEquals(1, list.getCheckedItemPosition());
        click(list, 0);
        assertEquals(0, list.getCheckedItemPosition());
        assertEquals(Arrays.asList(0), clicks);
        assertTrue(dialog.isShowing());

        // multi choice: clicks toggle the caller's array
        boolean[] checked = { true, false };
        dialog = new LLAlertDialog.Builder(activity).setMultiChoiceItems(BANKS, checked, null).show();
        click(dialog.getListView(), 1);
        assertArrayEquals(new boolean[] { true, true }, checked);
    }

    @Test
    public void datePickerDialogReturnsThePickedMonthAndYear() {
        final int[] set = new int[3];
        LLDatePickerDialog dialog = new LLDatePickerDialog(activity, new LLDatePickerDialog.OnDateSetListener() {
            public void onDateSet(LLDatePicker view, int year, int monthOfYear, int dayOfMonth) {
                set[0] = year;
                set[1] = monthOfYear;
                set[2] = dayOfMonth;
            }
        }, 2024, 4, 1);
        dialog.show();
        LLNumberPicker month = (LLNumberPicker) dialog.findViewById(id("ll_month", "id"));
        LLNumberPicker year = (LLNumberPicker) dialog.findViewById(id("ll_year", "id"));
        assertEquals(124, year.getCurrentItem());
        assertEquals(4, month.getCurrentItem());

        year.wheelView.setCurrentItem(2027 - 1900);
        month.findViewById(id("ll_decrement", "id")).performClick();
        assertEquals(2027, year.value);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertArrayEquals(new int[] { 2027, 3, 1 }, set);
        assertEquals(2027, dialog.onSaveInstanceState().getInt("year"));

        // the buttons step around the range: April back past January is December
        for (int i = 0; i < 4; i++) {
            month.findViewById(id("ll_decrement", "id")).performClick();
        }
        assertEquals(11, month.getCurrentItem());
        month.findViewById(id("ll_increment", "id")).performClick();
        assertEquals(0, month.getCurrentItem());
        assertEquals(127, year.getCurrentItem());
    }

    private static void tap(View view, float x) {
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 5, 0));
    }

    @Test
    public void inputFieldsShowClearIconsAndErrorBackgrounds() {
        activity.setContentView(id("ll_plugin", "layout"));
        idle();
        LLInputEditText sms = (LLInputEditText) activity.findViewById(id("ll_sms_code", "id"));
        LLInputCardIdEditText card = (LLInputCardIdEditText) activity.findViewById(id("ll_card_no", "id"));
        LLInputSpinnerEditText bank = (LLInputSpinnerEditText) activity.findViewById(id("ll_bank", "id"));

        sms.requestFocus();
        assertNull(sms.getCompoundDrawables()[2]);
        sms.setText("65");
        assertNotNull(sms.getCompoundDrawables()[2]);
        tap(sms, 10);
        assertEquals("65", sms.getText().toString());
        tap(sms, sms.getWidth() - 1);
        assertEquals("", sms.getText().toString());
        assertNull(sms.getCompoundDrawables()[2]);

        card.requestFocus();
        assertNotNull(card.getCompoundDrawables()[2]);
        sms.requestFocus();
        assertNull(card.getCompoundDrawables()[2]);

        bank.setText("工商银行(储蓄卡)");
        assertNotNull(bank.getCompoundDrawables()[2]);
        tap(bank, bank.getWidth() - 1);
        assertEquals("", bank.getText().toString());

        // unfocused, the field shows no clear icon, so a tap at its right edge keeps the text
        sms.setText("65");
        card.requestFocus();
        tap(sms, sms.getWidth() - 1);
        assertEquals("65", sms.getText().toString());

        sms.setError(true);
        assertEquals(id("ll_bg_edittext_err", "drawable"), shadowOf(sms.getBackground()).getCreatedFromResId());
        sms.setError(false);
        assertEquals(id("ll_bg_edittext", "drawable"), shadowOf(sms.getBackground()).getCreatedFromResId());
    }

    @Test
    public void idKeyboardTypesItsKeysAndTheEyeMasksTheNumber() {
        activity.setContentView(id("ll_plugin", "layout"));
        idle();
        LLKeyboardInputEditText idCard = (LLKeyboardInputEditText) activity.findViewById(id("ll_id_card", "id"));
        LLKeyboardView keys = (LLKeyboardView) activity.findViewById(id("ll_keyboardview", "id"));
        assertEquals(InputType.TYPE_NULL, idCard.getInputType());
        idCard.requestFocus();
        assertEquals(View.VISIBLE, keys.getVisibility());
        assertEquals(14, keys.getKeyboard().getKeys().size());

        KeyboardActionListener listener = new KeyboardActionListener(idCard);
        for (int code : new int[] { '1', '2', 'X', -5, '3' }) {
            listener.onRelease(code);
        }
        assertEquals("123", idCard.getText().toString());
        listener.onRelease(-3);
        assertEquals(View.GONE, keys.getVisibility());
        idCard.showCustomSoftInput();
        listener.onRelease(-4);
        assertEquals(View.GONE, keys.getVisibility());
        assertTrue(activity.findViewById(id("ll_sms_code", "id")).hasFocus());

        View eye = activity.findViewById(id("ll_id_card_eye", "id"));
        eye.performClick();
        assertTrue(idCard.getTransformationMethod() instanceof PasswordTransformationMethod);
        eye.performClick();
        assertNull(idCard.getTransformationMethod());
        assertEquals(3, idCard.getSelectionStart());
    }
}
