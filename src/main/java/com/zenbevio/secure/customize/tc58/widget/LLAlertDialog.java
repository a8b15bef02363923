/*
 * An AlertDialog whose title, message, button, list and custom view go to an LLAlertController
 * instead of the platform's own, with a Builder that mirrors AlertDialog.Builder. The Builder only
 * records calls in an AlertParams. create() makes the dialog, applies the params to its
 * controller, then sets the cancel and key settings. The controller's layout is installed in
 * onCreate, which runs when the dialog is first shown, so content set before show lands in that
 * layout, and key events reach the controller's scroll view before the default dialog handling.
 */
package com.zenbevio.secure.customize.tc58.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;

public class LLAlertDialog extends AlertDialog implements DialogInterface {
    /**
     * Created in each constructor after super, when the window exists. It is package-visible so
     * that Builder.create can pass it to AlertParams.apply.
     */
    LLAlertController controller;

    /**
     * The theme is the style named ll_date_Dialog, looked up by name in the app package;
     * getIdentifier returns 0 when no such style exists.
     */
    protected LLAlertDialog(Context context) {
        this(context, context.getResources().getIdentifier("ll_date_Dialog", "style", context.getPackageName()));
    }

    protected LLAlertDialog(Context context, int theme) {
        super(context, theme);
        // getWindow() is valid only after super. This dialog is the DialogInterface that button
        // listeners and list clicks receive.
        controller = new LLAlertController(context, this, getWindow());
    }

    /**
     * Uses the same style lookup as the single-argument constructor. The cancel settings do not
     * touch the controller, so they can come before it is created.
     */
    protected LLAlertDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, context.getResources().getIdentifier("ll_date_Dialog", "style", context.getPackageName()));
        setCancelable(cancelable);
        setOnCancelListener(cancelListener);
        controller = new LLAlertController(context, this, getWindow());
    }

    /**
     * Returns null for any id but the positive button, and also for the positive button before
     * onCreate.
     */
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
        // The super call keeps the base dialog's title state. The controller's copy is what the
        // custom layout shows, and once set up it updates in place.
        super.setTitle(title);
        controller.setTitle(title);
    }

    @Override
    public void setCustomTitle(View customTitleView) {
        controller.setCustomTitle(customTitleView);
    }

    @Override
    public void setMessage(CharSequence message) {
        // There is no super call, so the message exists only in the controller.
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

    /**
     * No listener is passed, so the given Message is stored unchanged.
     */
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
        setButton(DialogInterface.BUTTON_POSITIVE, text, msg);
    }

    /**
     * Routes to BUTTON_NEGATIVE, which the controller rejects with IllegalArgumentException.
     * setButton3 and both listener forms fail the same way for their ids.
     */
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

    /**
     * super.onCreate is not called, so AlertDialog's own layout is never installed; the
     * controller's feature request and content view are the only ones.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        controller.installContent();
    }

    /**
     * The controller goes first: when its scroll view consumes the key, handling stops here, and
     * otherwise the Dialog default handling runs. onKeyUp follows the same pattern.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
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

    /**
     * Extends AlertDialog.Builder only for its API. Every override writes into params and returns
     * this Builder, and create builds an LLAlertDialog from params alone, so nothing stored in the
     * super builder is used.
     */
    public static class Builder extends AlertDialog.Builder {
        private final LLAlertController.AlertParams params;

        public Builder(Context context) {
            super(context);
            params = new LLAlertController.AlertParams(context);
        }

        @Override
        public Builder setTitle(int titleId) {
            // Resource ids are resolved to text at call time through the context given to the
            // constructor.
            params.mTitle = params.mContext.getText(titleId);
            return this;
        }

        @Override
        public Builder setTitle(CharSequence title) {
            params.mTitle = title;
            return this;
        }

        @Override
        public Builder setCustomTitle(View customTitleView) {
            params.mCustomTitleView = customTitleView;
            return this;
        }

        @Override
        public Builder setMessage(int messageId) {
            params.mMessage = params.mContext.getText(messageId);
            return this;
        }

        @Override
        public Builder setMessage(CharSequence message) {
            params.mMessage = message;
            return this;
        }

        @Override
        public Builder setIcon(int iconId) {
            params.mIconId = iconId;
            return this;
        }

        @Override
        public Builder setIcon(Drawable icon) {
            params.mIcon = icon;
            return this;
        }

        @Override
        public Builder setPositiveButton(int textId, final DialogInterface.OnClickListener listener) {
            params.mPositiveButtonText = params.mContext.getText(textId);
            params.mPositiveButtonListener = listener;
            return this;
        }

        @Override
        public Builder setPositiveButton(CharSequence text, final DialogInterface.OnClickListener listener) {
            params.mPositiveButtonText = text;
            params.mPositiveButtonListener = listener;
            return this;
        }

        @Override
        public Builder setNegativeButton(int textId, final DialogInterface.OnClickListener listener) {
            params.mNegativeButtonText = params.mContext.getText(textId);
            params.mNegativeButtonListener = listener;
            return this;
        }

        @Override
        public Builder setNegativeButton(CharSequence text, final DialogInterface.OnClickListener listener) {
            params.mNegativeButtonText = text;
            params.mNegativeButtonListener = listener;
            return this;
        }

        @Override
        public Builder setNeutralButton(int textId, final DialogInterface.OnClickListener listener) {
            params.mNeutralButtonText = params.mContext.getText(textId);
            params.mNeutralButtonListener = listener;
            return this;
        }

        @Override
        public Builder setNeutralButton(CharSequence text, final DialogInterface.OnClickListener listener) {
            params.mNeutralButtonText = text;
            params.mNeutralButtonListener = listener;
            return this;
        }

        @Override
        public Builder setCancelable(boolean cancelable) {
            params.mCancelable = cancelable;
            return this;
        }

        @Override
        public Builder setOnCancelListener(DialogInterface.OnCancelListener onCancelListener) {
            params.mOnCancelListener = onCancelListener;
            return this;
        }

        @Override
        public Builder setOnKeyListener(DialogInterface.OnKeyListener onKeyListener) {
            params.mOnKeyListener = onKeyListener;
            return this;
        }

        /**
         * The items, adapter and cursor setters all share mOnClickListener, so the last one called
         * supplies the listener. When several sources are set, createListView prefers the cursor,
         * then the items, then the adapter.
         */
        @Override
        public Builder setItems(int itemsId, final DialogInterface.OnClickListener listener) {
            params.mItems = params.mContext.getResources().getTextArray(itemsId);
            params.mOnClickListener = listener;
            return this;
        }

        @Override
        public Builder setItems(CharSequence[] items, final DialogInterface.OnClickListener listener) {
            params.mItems = items;
            params.mOnClickListener = listener;
            return this;
        }

        @Override
        public Builder setAdapter(final ListAdapter adapter, final DialogInterface.OnClickListener listener) {
            params.mAdapter = adapter;
            params.mOnClickListener = listener;
            return this;
        }

        @Override
        public Builder setCursor(final Cursor cursor, final DialogInterface.OnClickListener listener,
                String labelColumn) {
            params.mCursor = cursor;
            params.mLabelColumn = labelColumn;
            params.mOnClickListener = listener;
            return this;
        }

        /**
         * The checkedItems array is stored by reference and rewritten in place as rows are tapped.
         * It must be at least as long as the items.
         */
        @Override
        public Builder setMultiChoiceItems(int itemsId, boolean[] checkedItems,
                final DialogInterface.OnMultiChoiceClickListener listener) {
            params.mItems = params.mContext.getResources().getTextArray(itemsId);
            params.mOnCheckboxClickListener = listener;
            params.mCheckedItems = checkedItems;
            params.mIsMultiChoice = true;
            return this;
        }

        @Override
        public Builder setMultiChoiceItems(CharSequence[] items, boolean[] checkedItems,
                final DialogInterface.OnMultiChoiceClickListener listener) {
            params.mItems = items;
            params.mOnCheckboxClickListener = listener;
            params.mCheckedItems = checkedItems;
            params.mIsMultiChoice = true;
            return this;
        }

        /**
         * isCheckedColumn is read as an integer, and a value of 1 marks the row checked.
         */
        @Override
        public Builder setMultiChoiceItems(Cursor cursor, String isCheckedColumn,
                String labelColumn,
                final DialogInterface.OnMultiChoiceClickListener listener) {
            params.mCursor = cursor;
            params.mOnCheckboxClickListener = listener;
            params.mIsCheckedColumn = isCheckedColumn;
            params.mLabelColumn = labelColumn;
            params.mIsMultiChoice = true;
            return this;
        }

        /**
         * A checkedItem of -1 checks nothing, while any higher index is checked and scrolled to
         * when the list is attached. Taps call the listener but leave the dialog open.
         */
        @Override
        public Builder setSingleChoiceItems(int itemsId, int checkedItem,
                final DialogInterface.OnClickListener listener) {
            params.mItems = params.mContext.getResources().getTextArray(itemsId);
            params.mOnClickListener = listener;
            params.mCheckedItem = checkedItem;
            params.mIsSingleChoice = true;
            return this;
        }

        @Override
        public Builder setSingleChoiceItems(Cursor cursor, int checkedItem, String labelColumn,
                final DialogInterface.OnClickListener listener) {
            params.mCursor = cursor;
            params.mOnClickListener = listener;
            params.mCheckedItem = checkedItem;
            params.mLabelColumn = labelColumn;
            params.mIsSingleChoice = true;
            return this;
        }

        @Override
        public Builder setSingleChoiceItems(CharSequence[] items, int checkedItem,
                final DialogInterface.OnClickListener listener) {
            params.mItems = items;
            params.mOnClickListener = listener;
            params.mCheckedItem = checkedItem;
            params.mIsSingleChoice = true;
            return this;
        }

        @Override
        public Builder setSingleChoiceItems(ListAdapter adapter, int checkedItem,
                final DialogInterface.OnClickListener listener) {
            params.mAdapter = adapter;
            params.mOnClickListener = listener;
            params.mCheckedItem = checkedItem;
            params.mIsSingleChoice = true;
            return this;
        }

        @Override
        public Builder setOnItemSelectedListener(AdapterView.OnItemSelectedListener listener) {
            params.mOnItemSelectedListener = listener;
            return this;
        }

        /**
         * Clears the spacing flag, so a view set here gets no padding even if setView_2 was called
         * earlier.
         */
        @Override
        public Builder setView(View view) {
            params.mView = view;
            params.mViewSpacingSpecified = false;
            return this;
        }

        /**
         * The spaced variant under its own name; the four values become the padding of the custom
         * frame.
         */
        @SuppressWarnings("unused")
        public Builder setView_2(View view, int viewSpacingLeft,
                int viewSpacingTop,
                int viewSpacingRight,
                int viewSpacingBottom) {
            params.mView = view;
            params.mViewSpacingSpecified = true;
            params.mViewSpacingLeft = viewSpacingLeft;
            params.mViewSpacingTop = viewSpacingTop;
            params.mViewSpacingRight = viewSpacingRight;
            params.mViewSpacingBottom = viewSpacingBottom;
            return this;
        }

        @Override
        public Builder setInverseBackgroundForced(boolean useInverseBackground) {
            params.mForceInverseBackground = useInverseBackground;
            return this;
        }

        /**
         * Passing false makes RecycleListView.recycleOnMeasure return false.
         */
        @SuppressWarnings("unused")
        public Builder setRecycleOnMeasureEnabled_2(boolean enabled) {
            params.mRecycleOnMeasure = enabled;
            return this;
        }

        /**
         * Uses the single-argument constructor and therefore the ll_date_Dialog style. The params
         * are applied before any show, so onCreate sees them. setOnCancelListener runs even with
         * null, clearing any listener, while the key listener is set only when one was given.
         */
        @Override
        public AlertDialog create() {
            final LLAlertDialog dialog = new LLAlertDialog(params.mContext);
            params.apply(dialog.controller);
            dialog.setCancelable(params.mCancelable);
            dialog.setOnCancelListener(params.mOnCancelListener);
            if (params.mOnKeyListener != null) {
                dialog.setOnKeyListener(params.mOnKeyListener);
            }
            return dialog;
        }

        /**
         * Each call builds a new dialog from the same params; show then triggers onCreate and so
         * installContent.
         */
        @Override
        public AlertDialog show() {
            AlertDialog dialog = create();
            dialog.show();
            return dialog;
        }
    }
}
