package com.zenbevio.secure.customize.tc58.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * Every setter writes into its own params object rather than the parent builder's state, and
 * create() hands those values to an LLAlertDialog.
 */
public class LLAlertDialog$Builder extends AlertDialog.Builder {
    private final LLAlertController$AlertParams params;

    public LLAlertDialog$Builder(Context context) {
        super(context);
        params = new LLAlertController$AlertParams(context);
    }

    @Override
    public LLAlertDialog$Builder setTitle(int titleId) {
        // Resource-id overloads resolve text at call time; an unknown id throws
        // Resources.NotFoundException.
        params.mTitle = params.mContext.getText(titleId);
        return this;
    }

    @Override
    public LLAlertDialog$Builder setTitle(CharSequence title) {
        params.mTitle = title;
        return this;
    }

    @Override
    public LLAlertDialog$Builder setCustomTitle(View customTitleView) {
        params.mCustomTitleView = customTitleView;
        return this;
    }

    @Override
    public LLAlertDialog$Builder setMessage(int messageId) {
        params.mMessage = params.mContext.getText(messageId);
        return this;
    }

    @Override
    public LLAlertDialog$Builder setMessage(CharSequence message) {
        params.mMessage = message;
        return this;
    }

    @Override
    public LLAlertDialog$Builder setIcon(int iconId) {
        params.mIconId = iconId;
        return this;
    }

    @Override
    public LLAlertDialog$Builder setIcon(Drawable icon) {
        params.mIcon = icon;
        return this;
    }

    @Override
    public LLAlertDialog$Builder setPositiveButton(int textId, final DialogInterface.OnClickListener listener) {
        params.mPositiveButtonText = params.mContext.getText(textId);
        params.mPositiveButtonListener = listener;
        return this;
    }

    @Override
    public LLAlertDialog$Builder setPositiveButton(CharSequence text, final DialogInterface.OnClickListener listener) {
        params.mPositiveButtonText = text;
        params.mPositiveButtonListener = listener;
        return this;
    }

    @Override
    public LLAlertDialog$Builder setNegativeButton(int textId, final DialogInterface.OnClickListener listener) {
        params.mNegativeButtonText = params.mContext.getText(textId);
        params.mNegativeButtonListener = listener;
        return this;
    }

    @Override
    public LLAlertDialog$Builder setNegativeButton(CharSequence text, final DialogInterface.OnClickListener listener) {
        params.mNegativeButtonText = text;
        params.mNegativeButtonListener = listener;
        return this;
    }

    @Override
    public LLAlertDialog$Builder setNeutralButton(int textId, final DialogInterface.OnClickListener listener) {
        params.mNeutralButtonText = params.mContext.getText(textId);
        params.mNeutralButtonListener = listener;
        return this;
    }

    @Override
    public LLAlertDialog$Builder setNeutralButton(CharSequence text, final DialogInterface.OnClickListener listener) {
        params.mNeutralButtonText = text;
        params.mNeutralButtonListener = listener;
        return this;
    }

    @Override
    public LLAlertDialog$Builder setCancelable(boolean cancelable) {
        params.mCancelable = cancelable;
        return this;
    }

    @Override
    public LLAlertDialog$Builder setOnCancelListener(DialogInterface.OnCancelListener onCancelListener) {
        params.mOnCancelListener = onCancelListener;
        return this;
    }

    @Override
    public LLAlertDialog$Builder setOnKeyListener(DialogInterface.OnKeyListener onKeyListener) {
        params.mOnKeyListener = onKeyListener;
        return this;
    }

    @Override
    public LLAlertDialog$Builder setItems(int itemsId, final DialogInterface.OnClickListener listener) {
        params.mItems = params.mContext.getResources().getTextArray(itemsId);
        // Items, adapter, cursor and single-choice setters share mOnClickListener, so the last one
        // called wins.
        params.mOnClickListener = listener;
        return this;
    }

    @Override
    public LLAlertDialog$Builder setItems(CharSequence[] items, final DialogInterface.OnClickListener listener) {
        params.mItems = items;
        params.mOnClickListener = listener;
        return this;
    }

    @Override
    public LLAlertDialog$Builder setAdapter(final ListAdapter adapter, final DialogInterface.OnClickListener listener) {
        params.mAdapter = adapter;
        params.mOnClickListener = listener;
        return this;
    }

    @Override
    public LLAlertDialog$Builder setCursor(final Cursor cursor, final DialogInterface.OnClickListener listener,
            String labelColumn) {
        params.mCursor = cursor;
        params.mLabelColumn = labelColumn;
        params.mOnClickListener = listener;
        return this;
    }

    @Override
    public LLAlertDialog$Builder setMultiChoiceItems(int itemsId, boolean[] checkedItems,
            final DialogInterface.OnMultiChoiceClickListener listener) {
        params.mItems = params.mContext.getResources().getTextArray(itemsId);
        params.mOnCheckboxClickListener = listener;
        // The array is stored as given, not copied here.
        params.mCheckedItems = checkedItems;
        params.mIsMultiChoice = true;
        return this;
    }

    @Override
    public LLAlertDialog$Builder setMultiChoiceItems(CharSequence[] items, boolean[] checkedItems,
            final DialogInterface.OnMultiChoiceClickListener listener) {
        params.mItems = items;
        params.mOnCheckboxClickListener = listener;
        params.mCheckedItems = checkedItems;
        params.mIsMultiChoice = true;
        return this;
    }

    @Override
    public LLAlertDialog$Builder setMultiChoiceItems(Cursor cursor, String isCheckedColumn,
            String labelColumn,
            final DialogInterface.OnMultiChoiceClickListener listener) {
        params.mCursor = cursor;
        params.mOnCheckboxClickListener = listener;
        params.mIsCheckedColumn = isCheckedColumn;
        params.mLabelColumn = labelColumn;
        params.mIsMultiChoice = true;
        return this;
    }

    @Override
    public LLAlertDialog$Builder setSingleChoiceItems(int itemsId, int checkedItem,
            final DialogInterface.OnClickListener listener) {
        params.mItems = params.mContext.getResources().getTextArray(itemsId);
        params.mOnClickListener = listener;
        // -1 means no item is preselected.
        params.mCheckedItem = checkedItem;
        params.mIsSingleChoice = true;
        return this;
    }

    @Override
    public LLAlertDialog$Builder setSingleChoiceItems(Cursor cursor, int checkedItem, String labelColumn,
            final DialogInterface.OnClickListener listener) {
        params.mCursor = cursor;
        params.mOnClickListener = listener;
        params.mCheckedItem = checkedItem;
        params.mLabelColumn = labelColumn;
        params.mIsSingleChoice = true;
        return this;
    }

    @Override
    public LLAlertDialog$Builder setSingleChoiceItems(CharSequence[] items, int checkedItem,
            final DialogInterface.OnClickListener listener) {
        params.mItems = items;
        params.mOnClickListener = listener;
        params.mCheckedItem = checkedItem;
        params.mIsSingleChoice = true;
        return this;
    }

    @Override
    public LLAlertDialog$Builder setSingleChoiceItems(ListAdapter adapter, int checkedItem,
            final DialogInterface.OnClickListener listener) {
        params.mAdapter = adapter;
        params.mOnClickListener = listener;
        params.mCheckedItem = checkedItem;
        params.mIsSingleChoice = true;
        return this;
    }

    @Override
    public LLAlertDialog$Builder setOnItemSelectedListener(AdapterView.OnItemSelectedListener listener) {
        params.mOnItemSelectedListener = listener;
        return this;
    }

    @Override
    public LLAlertDialog$Builder setView(View view) {
        params.mView = view;
        params.mViewSpacingSpecified = false;
        return this;
    }

    @SuppressWarnings("unused")
    public LLAlertDialog$Builder setView_2(View view, int viewSpacingLeft,
            int viewSpacingTop,
            int viewSpacingRight,
            int viewSpacingBottom) {
        params.mView = view;
        // Marks the spacing as set, so the four values are applied as padding around the custom
        // view.
        params.mViewSpacingSpecified = true;
        params.mViewSpacingLeft = viewSpacingLeft;
        params.mViewSpacingTop = viewSpacingTop;
        params.mViewSpacingRight = viewSpacingRight;
        params.mViewSpacingBottom = viewSpacingBottom;
        return this;
    }

    @Override
    public LLAlertDialog$Builder setInverseBackgroundForced(boolean useInverseBackground) {
        params.mForceInverseBackground = useInverseBackground;
        return this;
    }

    @SuppressWarnings("unused")
    public LLAlertDialog$Builder setRecycleOnMeasureEnabled_2(boolean enabled) {
        params.mRecycleOnMeasure = enabled;
        return this;
    }

    @Override
    public AlertDialog create() {
        // Uses the one-argument constructor, so the dialog always gets the named style theme.
        final LLAlertDialog dialog = new LLAlertDialog(params.mContext);
        // Params are applied before the dialog is shown, so they are in place when onCreate calls
        // installContent.
        params.apply(dialog.controller);
        dialog.setCancelable(params.mCancelable);
        // The cancel listener is always set, even when null; the key listener is set only when one
        // was given.
        dialog.setOnCancelListener(params.mOnCancelListener);
        if (params.mOnKeyListener != null) {
            dialog.setOnKeyListener(params.mOnKeyListener);
        }
        return dialog;
    }

    @Override
    public AlertDialog show() {
        // Equivalent to create() then show(); it returns the shown dialog.
        AlertDialog dialog = create();
        dialog.show();
        return dialog;
    }
}
