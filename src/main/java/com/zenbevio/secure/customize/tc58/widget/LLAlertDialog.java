package com.zenbevio.secure.customize.tc58.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

/**
 * AlertDialog whose content comes from LLAlertController instead of the stock alert layout.
 */
public class LLAlertDialog extends AlertDialog implements DialogInterface {
    LLAlertController controller;

    protected LLAlertDialog(Context context) {
        // The style is looked up by name; when it is absent, getIdentifier gives 0 and the
        // context's default dialog theme is used.
        this(context, context.getResources().getIdentifier("ll_date_Dialog", "style", context.getPackageName()));
    }

    protected LLAlertDialog(Context context, int theme) {
        super(context, theme);
        // Created after super so that getWindow() already returns the dialog's window.
        controller = new LLAlertController(context, this, getWindow());
    }

    protected LLAlertDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, context.getResources().getIdentifier("ll_date_Dialog", "style", context.getPackageName()));
        setCancelable(cancelable);
        setOnCancelListener(cancelListener);
        controller = new LLAlertController(context, this, getWindow());
    }

    @Override
    public Button getButton(int whichButton) {
        return controller.getButton(whichButton);
    }

    @Override
    public ListView getListView() {
        return controller.getListView();
    }

    @Override
    public void setTitle(CharSequence title) {
        // The window title is updated too, not only the custom title view.
        super.setTitle(title);
        controller.setTitle(title);
    }

    @Override
    public void setCustomTitle(View customTitleView) {
        controller.setCustomTitle(customTitleView);
    }

    @Override
    public void setMessage(CharSequence message) {
        controller.setMessage(message);
    }

    @Override
    public void setView(View view) {
        controller.setView(view);
    }

    @Override
    public void setView(View view, int viewSpacingLeft, int viewSpacingTop,
                        int viewSpacingRight, int viewSpacingBottom) {
        controller.setView(view, viewSpacingLeft, viewSpacingTop, viewSpacingRight,
                viewSpacingBottom);
    }

    @Override
    public void setButton(int whichButton, CharSequence text, Message msg) {
        controller.setButton(whichButton, text, null, msg);
    }

    @Override
    public void setButton(int whichButton, CharSequence text,
                          OnClickListener listener) {
        controller.setButton(whichButton, text, listener, null);
    }

    @Override
    @Deprecated
    public void setButton(CharSequence text, Message msg) {
        // Only the positive-button overloads work. The controller rejects BUTTON_NEGATIVE and
        // BUTTON_NEUTRAL with IllegalArgumentException.
        setButton(DialogInterface.BUTTON_POSITIVE, text, msg);
    }

    @Override
    @Deprecated
    public void setButton2(CharSequence text, Message msg) {
        setButton(DialogInterface.BUTTON_NEGATIVE, text, msg);
    }

    @Override
    @Deprecated
    public void setButton3(CharSequence text, Message msg) {
        setButton(DialogInterface.BUTTON_NEUTRAL, text, msg);
    }

    @Override
    @Deprecated
    public void setButton(CharSequence text, OnClickListener listener) {
        setButton(DialogInterface.BUTTON_POSITIVE, text, listener);
    }

    @Override
    @Deprecated
    public void setButton2(CharSequence text, OnClickListener listener) {
        setButton(DialogInterface.BUTTON_NEGATIVE, text, listener);
    }

    @Override
    @Deprecated
    public void setButton3(CharSequence text, OnClickListener listener) {
        setButton(DialogInterface.BUTTON_NEUTRAL, text, listener);
    }

    @Override
    public void setInverseBackgroundForced(boolean forceInverseBackground) {
        controller.setInverseBackgroundForced(forceInverseBackground);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate is not called, so AlertDialog never installs its own layout over the
        // controller's.
        controller.installContent();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The scroll view gets the key first; the dialog's default handling runs only if it
        // declines.
        if (controller.onKeyDown(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (controller.onKeyUp(keyCode, event)) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }
}
