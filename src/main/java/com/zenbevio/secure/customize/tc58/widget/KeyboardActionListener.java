/*
 * Turns key releases from a custom keyboard view into edits of the attached text field, and only
 * onRelease does any work. Cancel hides the keyboard and delete removes the character before the
 * cursor. Done hides the keyboard and moves focus down to the next view. Any other code is
 * inserted at the cursor as one character, passed first through the field's key filter when one is
 * set.
 */
package com.zenbevio.secure.customize.tc58.widget;

import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.text.Editable;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

class KeyboardActionListener implements KeyboardView.OnKeyboardActionListener {

    final LLKeyboardInputEditText editText;

    KeyboardActionListener(LLKeyboardInputEditText editText) {
        this.editText = editText;
    }

    public void swipeUp() {
    }

    public void swipeRight() {
    }

    public void swipeLeft() {
    }

    public void swipeDown() {
    }

    public void onText(CharSequence text) {
    }

    public void onRelease(int primaryCode) {
        Editable editable = editText.getText();
        // The cursor position is read once, before any edit, and every editing branch uses it as
        // its insertion or deletion point.
        int start = editText.getSelectionStart();
        if (primaryCode == Keyboard.KEYCODE_CANCEL) {
            // Hide button. Hide the keyboard view.
            editText.keyboardView.setVisibility(View.GONE);
        } else if (primaryCode == Keyboard.KEYCODE_DELETE) {
            // Delete button. Remove a character from the text field.
            if (editable != null && editable.length() > 0 && start > 0) {
                // This is reached only when the cursor is past position 0 in non-empty text, so
                // start - 1 is never negative; a cursor at 3 removes the character at index 2.
                editable.delete(start - 1, start);
            }
        } else if (primaryCode == Keyboard.KEYCODE_DONE) {
            editText.keyboardView.setVisibility(View.GONE);

            // Act as next button
            View nextView = editText.focusSearch(View.FOCUS_DOWN);
            if (nextView != null) {
                // The system keyboard is considered only if the found view actually accepted
                // focus.
                if (nextView.requestFocus(View.FOCUS_DOWN)) {
                    // It is shown only for a plain EditText that accepts typed input; another
                    // LLKeyboardInputEditText, or a field with input type TYPE_NULL, is skipped.
                    if (nextView instanceof EditText && !(nextView instanceof LLKeyboardInputEditText)
                            && ((EditText) nextView).getInputType() != InputType.TYPE_NULL) {
                        editText.showSystemKeyboard(nextView);
                    }
                }
            }
        } else {
            // The key code is taken as a single char, so code 65 inserts "A".
            String inputKey = Character.toString((char) primaryCode);
            if (editText.keyFilter != null) {
                CharSequence tempText = editText.keyFilter.filter(
                        inputKey, 0,
                        inputKey.length(),
                        editText.getEditableText(),
                        start, start);
                // A null filter result means the raw key is inserted; otherwise the filtered text
                // goes in its place.
                if (tempText != null) {
                    editable.insert(start, tempText);
                } else {
                    editable.insert(start, inputKey);
                }
            } else {
                editable.insert(start, inputKey);
            }
        }
    }

    public void onPress(int primaryCode) {
    }

    public void onKey(int primaryCode, int[] keyCodes) {
    }
}
