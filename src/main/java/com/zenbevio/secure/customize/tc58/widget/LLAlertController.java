/*
 * Lays out and drives the content of a custom alert dialog window. Callers, usually
 * AlertParams.apply, first store the title, message, button, list and custom view in fields.
 * installContent then sets the window flags and inflates the layout found by resource name, and
 * setupPanels fills or hides the title, message, custom and button panels from those fields. The
 * panels read the fields once, so values set after installContent reach the screen only through
 * setTitle and setMessage, and only when their views were found. Button choices travel as Messages
 * to a ButtonHandler on the main looper, and list rows built by AlertParams.createListView are
 * attached at the end of setup.
 */
package com.zenbevio.secure.customize.tc58.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import com.zenbevio.secure.customize.tc58.download.DensityUtils;

public class LLAlertController {
    protected final Context mContext;
    final DialogInterface dialogInterface;
    private final Window window;
    private CharSequence title;
    private CharSequence message;
    private ListView listView;
    private View customView;
    private boolean viewSpacingSpecified = false;
    private int viewPaddingLeft, viewPaddingTop, viewPaddingRight, viewPaddingBottom;
    Button positiveButton;
    private CharSequence positiveButtonText;
    /**
     * Built in setButton from the listener when no Message is given; stays null when neither a
     * Message nor a listener was supplied.
     */
    Message positiveButtonMessage;
    private ScrollView scrollView;
    private ListAdapter adapter;
    /**
     * -1 means no preselected row; attachListAdapter checks and selects the row only for values
     * above -1.
     */
    private int checkedItem = -1;
    private TextView titleView;
    private View customTitleView;
    private TextView messageView;
    protected boolean mForceInverseBackground;
    Handler handler;
    /**
     * Attached to the positive button in setupPositiveButton whether or not that button ends up
     * visible.
     */
    View.OnClickListener buttonClickListener = new AlertButtonListener(this);

    public LLAlertController(Context context, DialogInterface dialog, Window window) {
        mContext = context;
        dialogInterface = dialog;
        this.window = window;
        // Messages built in setButton come from this handler, so ButtonHandler.handleMessage
        // delivers them on the main thread.
        handler = new ButtonHandler(dialog);
    }

    /**
     * Depth-first search that returns true as soon as the view or any descendant reports itself as
     * a text editor. Children are visited from the last index to the first, and a non-group view
     * that is not an editor gives false.
     */
    static boolean containsTextEditor(View view) {
        if (view.onCheckIsTextEditor()) {
            return true;
        }

        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            int i = group.getChildCount();
            while (i > 0) {
                i--;
                if (containsTextEditor(group.getChildAt(i))) {
                    return true;
                }
            }
        }

        return false;
    }

    public void installContent() {
        // requestFeature has to run before setContentView, because Android throws once content
        // exists. Removing the platform title keeps a second title bar from appearing above the
        // layout's own top panel.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        // The flag is set when there is no custom view or the custom view holds no text editor,
        // which keeps the soft keyboard away from the dialog. A custom view with an editable field
        // leaves the flag off so the keyboard can serve that field.
        if (customView == null || !containsTextEditor(customView)) {
            window.setFlags(
                    WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM,
                    WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
            );
        }
        // The layout is resolved by name in the app's own package at run time, so the resource
        // must exist under exactly this name.
        window.setContentView(
                mContext.getResources().getIdentifier("ll_custom_alert_dialog", "layout", mContext.getPackageName())
        );
        // Must follow setContentView, since every panel is fetched with window.findViewById.
        setupPanels();
    }

    /**
     * titleView is set only in setupTopPanel, and only when a non-empty text title existed at
     * setup. Before installContent, or for a dialog that started without a text title, the new
     * text is stored but not shown.
     */
    public void setTitle(CharSequence text) {
        title = text;
        if (titleView != null) {
            titleView.setText(text);
        }
    }

    public void setCustomTitle(View customTitleView) {
        this.customTitleView = customTitleView;
    }

    /**
     * messageView is found in setupMessage, so before that the text is only stored; after it, the
     * view updates at once.
     */
    public void setMessage(CharSequence message) {
        this.message = message;
        if (messageView != null) {
            messageView.setText(this.message);
        }
    }

    /**
     * Clears the spacing flag so that padding kept from an earlier spaced call is not applied to
     * this view.
     */
    public void setView(View view) {
        this.customView = view;
        viewSpacingSpecified = false;
    }

    /**
     * The four values become the padding of the ll_custom frame in setupPanels, in left, top,
     * right, bottom order.
     */
    public void setView(View view, int viewSpacingLeft, int viewSpacingTop,
                        int viewSpacingRight, int viewSpacingBottom) {
        this.customView = view;
        viewSpacingSpecified = true;
        this.viewPaddingLeft = viewSpacingLeft;
        this.viewPaddingTop = viewSpacingTop;
        this.viewPaddingRight = viewSpacingRight;
        this.viewPaddingBottom = viewSpacingBottom;
    }

    public void setButton(int whichButton, CharSequence text,
                          DialogInterface.OnClickListener listener, Message msg) {
        // With a listener but no Message, this builds one whose what is the button id and whose
        // obj is the listener, matching ButtonHandler's dispatch. A Message that is passed in is
        // kept as is and the listener is ignored.
        if (msg == null && listener != null) {
            msg = handler.obtainMessage(whichButton, listener);
        }

        // Only BUTTON_POSITIVE is accepted; negative, neutral or any other id throws
        // IllegalArgumentException.
        switch (whichButton) {

            case DialogInterface.BUTTON_POSITIVE:
                positiveButtonText = text;
                positiveButtonMessage = msg;
                break;

            default:
                throw new IllegalArgumentException("Button does not exist");
        }
    }

    public void setInverseBackgroundForced(boolean forceInverseBackground) {
        this.mForceInverseBackground = forceInverseBackground;

    }

    public ListView getListView() {
        return listView;
    }

    /**
     * Returns null for any id other than the positive one, and also for the positive id before
     * installContent has looked up the button.
     */
    public Button getButton(int whichButton) {
        switch (whichButton) {
            case DialogInterface.BUTTON_POSITIVE:
                return positiveButton;
        }
        return null;
    }

    /**
     * Gives the message scroll view the first chance at the key, so arrow keys scroll long text.
     * Returns false before setupMessage has run, which leaves the key to the dialog.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return scrollView != null && scrollView.executeKeyEvent(event);
    }

    /**
     * Key-up events go to the same executeKeyEvent call, which acts according to the event's
     * action.
     */
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return scrollView != null && scrollView.executeKeyEvent(event);
    }

    /**
     * The order matters. setupMessage runs first because it may swap the scroll view for the list
     * or hide the content panel, and attachListAdapter later reads contentPanel's visibility. The
     * button result decides whether the whole button panel is hidden.
     */
    private void setupPanels() {
        LinearLayout contentPanel = (LinearLayout) window.findViewById(
                mContext.getResources().getIdentifier("ll_custom_contentPanel", "id", mContext.getPackageName())
        );
        setupMessage(contentPanel);
        boolean hasButtons = setupPositiveButton();

        LinearLayout topPanel = (LinearLayout) window.findViewById(
                mContext.getResources().getIdentifier("ll_custom_topPanel", "id", mContext.getPackageName())
        );
        // The top panel is shown in every case; setupTopPanel decides what it holds.
        topPanel.setVisibility(View.VISIBLE);
        boolean hasTitle = setupTopPanel(topPanel);
        View buttonPanel = window.findViewById(
                mContext.getResources().getIdentifier("ll_custom_buttonPanel", "id", mContext.getPackageName())
        );
        if (!hasButtons) {
            buttonPanel.setVisibility(View.GONE);
        }
        FrameLayout customPanel = null;
        if (customView != null) {
            customPanel = (FrameLayout) window.findViewById(
                    mContext.getResources().getIdentifier("ll_custom_customPanel", "id", mContext.getPackageName())
            );
            FrameLayout custom = (FrameLayout) window.findViewById(
                    mContext.getResources().getIdentifier("ll_custom", "id", mContext.getPackageName())
            );

            // The custom view fills the inner ll_custom frame, which sits inside customPanel.
            custom.addView(customView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.FILL_PARENT));
            if (viewSpacingSpecified) {
                custom.setPadding(viewPaddingLeft, viewPaddingTop, viewPaddingRight, viewPaddingBottom);
            }

            // When a list exists, the custom panel's weight drops to 0, so it keeps its own height
            // while the list, given weight 1 in setupMessage, takes the leftover space.
            if (listView != null) {
                ((LinearLayout.LayoutParams) customPanel.getLayoutParams()).weight = 0;
            }
        } else {
            // With no custom view the panel is hidden and the customPanel local stays null, so
            // attachListAdapter leaves it out.
            window.findViewById(mContext.getResources().
                    getIdentifier("ll_custom_customPanel", "id", mContext.getPackageName())).setVisibility(View.GONE);
        }

        if (hasTitle && (message == null)) {
        }

        attachListAdapter(topPanel, contentPanel,
                customPanel, hasButtons,
                null, hasTitle,
                buttonPanel);
    }

    /**
     * A custom title view takes precedence over text: it is added to the top panel at full width,
     * and the text title view is never looked up. Otherwise a title shows only when it is non-null
     * and non-empty. Returns whether either kind was shown.
     */
    private boolean setupTopPanel(LinearLayout topPanel) {
        boolean hasTitle = false;
        if (customTitleView != null) {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            topPanel.addView(customTitleView, lp);
            hasTitle = true;
        } else {
            boolean hasTextTitle = !TextUtils.isEmpty(title);
            if (hasTextTitle) {
                titleView = (TextView) window.findViewById(
                        mContext.getResources().getIdentifier("ll_custom_alertTitle", "id", mContext.getPackageName()));
                titleView.setText(title);
                // The size comes from DensityUtils.pxToSp applied to 30 and the display's
                // scaledDensity, and it is fixed at setup time.
                titleView.setTextSize(DensityUtils.pxToSp(30.0f, mContext.getResources().getDisplayMetrics().scaledDensity));
                hasTitle = true;
            }
        }
        return hasTitle;
    }

    private void setupMessage(LinearLayout contentPanel) {
        scrollView = (ScrollView) window
                .findViewById(mContext.getResources().getIdentifier("ll_custom_scrollView", "id", mContext.getPackageName()));
        // The scroll view is made non-focusable, and keys reach it instead through the onKeyDown
        // and onKeyUp forwarding.
        scrollView.setFocusable(false);

        messageView = (TextView) window.findViewById(mContext.getResources().getIdentifier("ll_custom_message", "id", mContext.getPackageName()));
        // If the layout has no message view, the method returns and leaves the content panel as
        // inflated, so no list is placed.
        if (messageView == null) {
            return;
        }
        if (message != null) {
            messageView.setText(message);
        } else {
            // Without a message the text view is removed. If a list exists, the scroll view itself
            // is replaced by the list in the content panel.
            messageView.setVisibility(View.GONE);
            scrollView.removeView(messageView);

            if (listView != null) {
                contentPanel.removeView(window.findViewById(
                        mContext.getResources().getIdentifier("ll_custom_scrollView", "id", mContext.getPackageName())));
                contentPanel.addView(listView, new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.FILL_PARENT,
                        ViewGroup.LayoutParams.FILL_PARENT));
                // A height of 0 with weight 1 lets the content panel stretch over the vertical
                // space the other panels leave for the list.
                contentPanel.setLayoutParams(new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f));
            } else {
                // With no message and no list the whole content panel is hidden, and
                // attachListAdapter then records it as an empty slot.
                contentPanel.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Returns true only when positiveButtonText is non-empty. The cast assumes the view named
     * ll_custom_button1 is a Button.
     */
    private boolean setupPositiveButton() {
        positiveButton = (Button) window.findViewById(
                mContext.getResources().getIdentifier("ll_custom_button1", "id", mContext.getPackageName()));
        positiveButton.setTextSize(DensityUtils.pxToSp(27f, mContext.getResources().getDisplayMetrics().scaledDensity));
        positiveButton.setOnClickListener(buttonClickListener);

        boolean hasButtons = false;

        // null and an empty string both count as empty and hide the button.
        if (TextUtils.isEmpty(positiveButtonText)) {
            positiveButton.setVisibility(View.GONE);
        } else {
            positiveButton.setText(positiveButtonText);
            positiveButton.setVisibility(View.VISIBLE);
            hasButtons = true;
        }
        if (hasButtons) {
            centerButton(positiveButton);
        }
        return hasButtons;
    }

    /**
     * The cast throws ClassCastException unless the button's parent in the inflated layout is a
     * LinearLayout. The changed params are passed back through setLayoutParams so that a new
     * layout pass picks them up.
     */
    private void centerButton(Button button) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) button
                .getLayoutParams();
        params.gravity = Gravity.CENTER_HORIZONTAL;
        params.weight = 0.5f;
        button.setLayoutParams(params);
    }

    private void attachListAdapter(LinearLayout topPanel, LinearLayout contentPanel,
                                   View customPanel, boolean hasButtons,
                                   TypedArray typedArray, boolean hasTitle, View buttonPanel) {
        // Collects the shown panels in screen order: title, content (a null slot when the content
        // panel is GONE), custom, then buttons, for at most four entries. For example, a title and
        // a button with no message, list or custom view gives {topPanel, null, buttonPanel, null}.
        int fromIndex = 0;
        int toIndex = 0;
        View[] panels = new View[4];
        boolean[] hasChildren = new boolean[4];
        if (hasTitle) {
            panels[fromIndex++] = topPanel;
            hasChildren[toIndex++] = true;
        }
        // add message panel
        panels[fromIndex++] = contentPanel.getVisibility() == View.GONE ? null : contentPanel;
        hasChildren[toIndex++] = true;
        if (customPanel != null) {
            panels[fromIndex++] = customPanel;
            hasChildren[toIndex++] = true;
        }
        if (hasButtons) {
            panels[fromIndex++] = buttonPanel;
            hasChildren[toIndex++] = true;
        }

        // panels are collected, but no backgrounds are applied to them
        View lastPanel = null;
        for (int i = 0; i < panels.length; i++) {
            lastPanel = panels[i];
            if (lastPanel != null) {
                boolean lastPanelHasChildren = hasChildren[i];
            }
        }

        // The adapter is attached only when createListView produced both a list and an adapter.
        // For example, a checkedItem of 2 marks row 2 as checked and scrolls the list to it.
        if (listView != null && adapter != null) {
            listView.setAdapter(adapter);
            if (checkedItem > -1) {
                listView.setItemChecked(checkedItem, true);
                listView.setSelection(checkedItem);
            }
        }

    }

    /**
     * Handles the button messages: a button id (what) runs the listener in obj, what == 1
     * dismisses the dialog in obj.
     */
    static final class ButtonHandler extends Handler {
        private final DialogInterface dialog;

        ButtonHandler(DialogInterface dialog) {
            // Bound to the main looper, so button listeners run on the UI thread whichever thread
            // sends the message.
            super(Looper.getMainLooper());
            this.dialog = dialog;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // The cast assumes obj is the OnClickListener that setButton placed there. Any
                // what value not listed here is ignored.
                case DialogInterface.BUTTON_POSITIVE:
                case DialogInterface.BUTTON_NEGATIVE:
                case DialogInterface.BUTTON_NEUTRAL:
                    ((DialogInterface.OnClickListener) msg.obj).onClick(dialog, msg.what);
                    break;
                case 1:
                    ((DialogInterface) msg.obj).dismiss();
                    break;
            }
        }
    }

    /**
     * The settings collected by LLAlertDialog.Builder. apply() hands them to a controller; the
     * controller shows only a positive button, so negative and neutral ones are not passed on.
     */
    public static class AlertParams {
        public final Context mContext;
        public CharSequence mTitle;
        public View mCustomTitleView;
        public CharSequence mMessage;
        public int mIconId;
        public Drawable mIcon;
        public CharSequence mPositiveButtonText;
        public DialogInterface.OnClickListener mPositiveButtonListener;
        public CharSequence mNegativeButtonText;
        public DialogInterface.OnClickListener mNegativeButtonListener;
        public CharSequence mNeutralButtonText;
        public DialogInterface.OnClickListener mNeutralButtonListener;
        public boolean mCancelable = true;
        public DialogInterface.OnCancelListener mOnCancelListener;
        public DialogInterface.OnKeyListener mOnKeyListener;
        public CharSequence[] mItems;
        public ListAdapter mAdapter;
        public Cursor mCursor;
        public String mLabelColumn;
        public String mIsCheckedColumn;
        public DialogInterface.OnClickListener mOnClickListener;
        public DialogInterface.OnMultiChoiceClickListener mOnCheckboxClickListener;
        public boolean[] mCheckedItems;
        public boolean mIsMultiChoice;
        public boolean mIsSingleChoice;
        public int mCheckedItem = -1;
        public AdapterView.OnItemSelectedListener mOnItemSelectedListener;
        public View mView;
        public boolean mViewSpacingSpecified;
        public int mViewSpacingLeft, mViewSpacingTop, mViewSpacingRight, mViewSpacingBottom;
        public boolean mForceInverseBackground;
        public boolean mRecycleOnMeasure = true;

        public AlertParams(Context context) {
            mContext = context;
        }

        /**
         * A custom title view wins over a text title, and only non-null values are forwarded, so
         * the controller's defaults stand otherwise. This must run before installContent, because
         * setupPanels reads the controller fields only once.
         */
        public void apply(LLAlertController controller) {
            if (mCustomTitleView != null) {
                controller.setCustomTitle(mCustomTitleView);
            } else if (mTitle != null) {
                controller.setTitle(mTitle);
            }
            if (mMessage != null) {
                controller.setMessage(mMessage);
            }
            if (mPositiveButtonText != null) {
                controller.setButton(DialogInterface.BUTTON_POSITIVE, mPositiveButtonText, mPositiveButtonListener, null);
            }
            if (mForceInverseBackground) {
                controller.setInverseBackgroundForced(true);
            }
            // Any one of items, cursor or adapter is enough to build a list.
            if (mItems != null || mCursor != null || mAdapter != null) {
                createListView(controller);
            }
            // The spacing flag chooses between the two setView forms; the unspaced form also
            // clears any earlier padding.
            if (mView != null) {
                if (mViewSpacingSpecified) {
                    controller.setView(mView, mViewSpacingLeft, mViewSpacingTop, mViewSpacingRight, mViewSpacingBottom);
                } else {
                    controller.setView(mView);
                }
            }
        }

        /**
         * The row layout prefers multi-choice, then single-choice, then a plain item. The adapter
         * prefers a cursor, then items, then the given adapter; for example, with both items and
         * an adapter set, an ArrayAdapter over the items replaces the adapter.
         */
        private void createListView(final LLAlertController controller) {
            final RecycleListView listView = new RecycleListView(mContext);
            int layout = mIsMultiChoice ? android.R.layout.select_dialog_multichoice
                    : mIsSingleChoice ? android.R.layout.select_dialog_singlechoice
                    : android.R.layout.select_dialog_item;
            ListAdapter adapter = mAdapter;
            if (mCursor != null) {
                // Shows mLabelColumn in text1. Flags of 0 turn off auto-requery and the content
                // observer.
                adapter = new SimpleCursorAdapter(mContext, layout, mCursor, new String[]{mLabelColumn},
                        new int[]{android.R.id.text1}, 0) {
                    @Override
                    public void bindView(View view, Context context, Cursor cursor) {
                        super.bindView(view, context, cursor);
                        // In multi-choice mode a row is checked when the isChecked column holds
                        // the integer 1. getColumnIndexOrThrow throws IllegalArgumentException if
                        // that column is missing.
                        if (mIsMultiChoice) {
                            listView.setItemChecked(cursor.getPosition(),
                                    cursor.getInt(cursor.getColumnIndexOrThrow(mIsCheckedColumn)) == 1);
                        }
                    }
                };
            } else if (mItems != null) {
                adapter = new ArrayAdapter<CharSequence>(mContext, layout, android.R.id.text1, mItems) {
                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        View view = super.getView(position, convertView, parent);
                        // This only ever sets a row checked and never clears one. mCheckedItems
                        // must be at least as long as mItems, or the lookup runs past its end.
                        if (mCheckedItems != null && mCheckedItems[position]) {
                            listView.setItemChecked(position, true);
                        }
                        return view;
                    }
                };
            }

            // Plain item lists keep ListView's default mode, in which no rows are checked.
            if (mIsMultiChoice) {
                listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
            } else if (mIsSingleChoice) {
                listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            }
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    // In multi-choice mode the new state is written into mCheckedItems, which is
                    // the caller's own array, and then the listener is notified; the dialog stays
                    // open.
                    if (mIsMultiChoice) {
                        if (mCheckedItems != null) {
                            mCheckedItems[position] = listView.isItemChecked(position);
                        }
                        if (mOnCheckboxClickListener != null) {
                            mOnCheckboxClickListener.onClick(controller.dialogInterface, position,
                                    listView.isItemChecked(position));
                        }
                        return;
                    }
                    // For plain and single-choice lists the listener receives the row position
                    // before any dismissal.
                    if (mOnClickListener != null) {
                        mOnClickListener.onClick(controller.dialogInterface, position);
                    }
                    // a single-choice list stays open until its button is pressed
                    if (!mIsSingleChoice) {
                        controller.dialogInterface.dismiss();
                    }
                }
            });
            if (mOnItemSelectedListener != null) {
                listView.setOnItemSelectedListener(mOnItemSelectedListener);
            }
            // Stays true unless the Builder turned it off.
            listView.recycleOnMeasureEnabled = mRecycleOnMeasure;
            // These lines write directly into the controller's private fields, which setupMessage
            // and attachListAdapter read, so this must happen before installContent.
            controller.listView = listView;
            controller.adapter = adapter;
            controller.checkedItem = mCheckedItem;
        }
    }

    /**
     * A ListView whose recycleOnMeasure answer is a flag that can be set, copied from AlertParams
     * in createListView.
     */
    public static class RecycleListView extends ListView {
        boolean recycleOnMeasureEnabled = true;

        public RecycleListView(Context context) {
            super(context);
        }

        public RecycleListView(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
        }

        public RecycleListView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        // ListView's own recycleOnMeasure() is hidden from the public SDK, so no @Override here.
        protected boolean recycleOnMeasure() {
            return recycleOnMeasureEnabled;
        }
    }
}
