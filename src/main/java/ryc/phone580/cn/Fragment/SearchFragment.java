/*
 * Runs a search screen: a text field's contents go to SearchNetAppThread, and the outcome returns
 * through OnPost, the OnSearchNetAppListener callback. Three panels, the result container, the
 * failure view and the progress view, are switched so that exactly one is visible: showLoading
 * shows progress before each search, and OnPost shows either the results, a failure message with a
 * retry button, or a no-results message. The search button, after its press animation, and the
 * retry button both log a click through FileRemember, search for the current text and hide the
 * keyboard. The TextWatcher ties the clear button's visibility to whether the field holds any
 * text.
 */
package ryc.phone580.cn.Fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ryc.phone580.cn.R;
import ryc.phone580.cn.Adapter.NetSearchAdapter;
import ryc.phone580.cn.MyThread.SearchNetAppThread;
import ryc.phone580.cn.MyWidget.Button_scale;
import ryc.phone580.cn.UIInterface.OnSearchNetAppListener;
import ryc.phone580.cn.UIInterface.ScaleButtonListener;
import ryc.phone580.cn.model.CrashHandler;
import ryc.phone580.cn.model.DataResult;
import ryc.phone580.cn.model.OnlineSoftManager;
import ryc.phone580.cn.tool.FileRemember;
import ryc.phone580.cn.tool.clickRemember;

/**
 * @description:搜索fragment
 */
public class SearchFragment extends BaseFragment implements OnSearchNetAppListener {
    /**
     * Public and not final; SoftDownLoadFragment passes it to
     * RYCMainActivity.showFullScreenFragment to open this screen.
     */
    public static String TAG = "SearchFragment";

    EditText searchEditText;
    RelativeLayout backLayout;

    ListView listView;
    View resultContainer;
    View failedView;
    View progressView;
    TextView failedText;
    Button_scale retryButton;
    /**
     * Kept across searches so OnPost can remove the previous footer before adding a new one;
     * without it each successful search would add one more footer to the list.
     */
    View footView;
    String className;
    ImageView clearButton;
    ImageView iconView;
    TextView searchButton;

    /**
     * Reads the field itself rather than s, so the clear button is visible exactly while the field
     * is non-empty: typing "a" shows it, and clearing the field, including through the clear
     * button, hides it again.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (!"".equals(searchEditText.getText().toString())) {
                clearButton.setVisibility(View.VISIBLE);
            } else {
                clearButton.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.search, container, false);
        // getStringExtra gives null when the host activity's intent carries no "classname" extra.
        className = getActivity().getIntent().getStringExtra("classname");
        initViews(view);
        // Hands the host activity to the CrashHandler singleton each time this view is built.
        CrashHandler.getInstance().setCurrentActivity(getActivity());
        return view;
    }

    private void initViews(View view) {
        listView = (ListView) view.findViewById(R.id.search_listview);
        resultContainer = view.findViewById(R.id.search_container);
        failedView = view.findViewById(R.id.search_failed);
        failedText = (TextView) failedView.findViewById(R.id.search_failed_text);
        retryButton = (Button_scale) failedView.findViewById(R.id.search_failed_button);
        progressView = view.findViewById(R.id.search_progress);

        // Runs the same search steps as the search button, with no press animation and a different
        // label in the click log.
        retryButton.SetListener(new ScaleButtonListener() {
            @Override
            public void Onscaled(View button) {
                // Resets the panels to the progress view before the search starts, so OnPost
                // always replaces a loading state.
                showLoading();
                FileRemember.Remember(getActivity(), new clickRemember(-1, "应用搜索", "下载失败"));
                new SearchNetAppThread(SearchFragment.this).execute(searchEditText.getText().toString());
                // Activity.INPUT_METHOD_SERVICE is the constant inherited from Context.
                InputMethodManager mgr = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                mgr.hideSoftInputFromWindow(searchEditText.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
            }
        });


        iconView = (ImageView) view.findViewById(R.id.action_bar_item6_img1);
        searchButton = (TextView) view.findViewById(R.id.action_bar_item6_button1);
        clearButton = (ImageView) view.findViewById(R.id.action_bar_item6_button2);
        backLayout = (RelativeLayout) view.findViewById(R.id.ryc_searchback_raly);
        searchEditText = (EditText) view.findViewById(R.id.action_bar_item6_edittext);
        // Turns the cursor back on, which the back and search handlers switch off, and takes focus
        // when the field is tapped.
        searchEditText.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                searchEditText.setCursorVisible(true);
                searchEditText.setFocusable(true);
                searchEditText.requestFocus();

                searchEditText.setFocusableInTouchMode(true);
            }
        });

        // The TextWatcher fires only on changes, so the starting state for an empty field has to
        // be set here.
        clearButton.setVisibility(View.INVISIBLE);
        clearButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                searchEditText.setText("");
            }
        });

        searchEditText.addTextChangedListener(textWatcher);

        backLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The keyboard is hidden before goBack so it does not stay open once this screen
                // is left.
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                searchEditText.setCursorVisible(false);
                imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
                goBack();
            }
        });

        searchButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Scales the tapped button from 90% to 100% of its size about its centre over 200
                // ms.
                ScaleAnimation anim = new ScaleAnimation(0.9f, 1.0f, 0.9f, 1.0f,
                        Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f);
                anim.setDuration(200);
                anim.setAnimationListener(new AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    // The search starts only once the press animation has ended, and it uses the
                    // field's text at that moment rather than at the tap.
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        showLoading();
                        FileRemember.Remember(getActivity(), new clickRemember(-1, "应用搜索", "搜索"));
                        new SearchNetAppThread(SearchFragment.this).execute(searchEditText.getText().toString());

                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        searchEditText.setCursorVisible(false);
                        imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
                    }
                });
                v.startAnimation(anim);
            }
        });
    }

    private void showLoading() {
        resultContainer.setVisibility(View.GONE);
        failedView.setVisibility(View.GONE);
        progressView.setVisibility(View.VISIBLE);
    }

    /**
     * Picks one of three outcomes: failure gets a message and the retry button, a success with a
     * non-empty change list gets the result list, and any other success gets the no-results
     * message with retry hidden.
     */
    @Override
    public void OnPost(DataResult dataResult) {
        if (dataResult.getIsSuc() == false) {
            failedView.setVisibility(View.VISIBLE);
            failedText.setText("加载失败，请刷新~");
            retryButton.setVisibility(View.VISIBLE);
            progressView.setVisibility(View.GONE);
            resultContainer.setVisibility(View.GONE);
        } else if (dataResult != null && dataResult.getChangeList() != null && dataResult.getChangeList().size() != 0) {
            failedView.setVisibility(View.GONE);
            progressView.setVisibility(View.GONE);
            resultContainer.setVisibility(View.VISIBLE);
            if (listView != null) {
                if (footView != null) {
                    listView.removeFooterView(footView);
                }
                // Inflated with no parent because ListView.addFooterView attaches it.
                footView = LayoutInflater.from(getActivity()).inflate(R.layout.foot_view, null);
                listView.addFooterView(footView);
                // The third argument is this class's fully qualified name, passed to the adapter
                // as a string.
                NetSearchAdapter adapter = new NetSearchAdapter(OnlineSoftManager.getInstance().getSearchSoftList(), getActivity(), SearchFragment.class.getName());
                adapter.Setfootview(footView);
                listView.setAdapter(adapter);
            }
        } else {
            failedView.setVisibility(View.VISIBLE);
            failedText.setText("没有搜索到相关应用");
            retryButton.setVisibility(View.GONE);
            progressView.setVisibility(View.GONE);
            resultContainer.setVisibility(View.GONE);
        }
    }
}
