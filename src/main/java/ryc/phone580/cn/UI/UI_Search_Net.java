package ryc.phone580.cn.UI;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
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
 * App search screen: searches the server for the typed keyword and lists the matches. Back opens
 * the activity named by the "classname" extra, then finishes.
 */
public class UI_Search_Net extends Activity implements OnSearchNetAppListener {

	String className;
	EditText searchEditText;
	ListView listView;
	View resultContainer;
	View failedView;
	View progressView;
	TextView failedText;
	Button_scale retryButton;
	View footView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search);
		className = getIntent().getStringExtra("classname");
		CrashHandler.getInstance().setCurrentActivity(this);

		listView = (ListView) findViewById(R.id.search_listview);
		resultContainer = findViewById(R.id.search_container);
		failedView = findViewById(R.id.search_failed);
		failedText = (TextView) failedView.findViewById(R.id.search_failed_text);
		retryButton = (Button_scale) failedView.findViewById(R.id.search_failed_button);
		progressView = findViewById(R.id.search_progress);
		searchEditText = (EditText) findViewById(R.id.action_bar_item6_edittext);

		retryButton.SetListener(new ScaleButtonListener() {
			@Override
			public void Onscaled(View view) {
				search("下载失败");
			}
		});
		findViewById(R.id.action_bar_item6_button1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				search("搜索");
			}
		});
		final View clearButton = findViewById(R.id.action_bar_item6_button2);
		clearButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				searchEditText.setText("");
			}
		});
		// The clear button shows only while the box holds text.
		clearButton.setVisibility(View.INVISIBLE);
		searchEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				clearButton.setVisibility(s.length() > 0 ? View.VISIBLE : View.INVISIBLE);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		findViewById(R.id.ryc_searchback_raly).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goBack();
			}
		});
	}

	/**
	 * Records the click under the given name and searches for the text of the box.
	 */
	private void search(String clickName) {
		resultContainer.setVisibility(View.GONE);
		failedView.setVisibility(View.GONE);
		progressView.setVisibility(View.VISIBLE);
		FileRemember.Remember(this, new clickRemember(-1, "应用搜索", clickName));
		new SearchNetAppThread(this).execute(searchEditText.getText().toString());
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
	}

	@Override
	public void OnPost(DataResult dataResult) {
		progressView.setVisibility(View.GONE);
		if (dataResult == null || !dataResult.getIsSuc()) {
			failedView.setVisibility(View.VISIBLE);
			failedText.setText("加载失败，请刷新~");
			retryButton.setVisibility(View.VISIBLE);
			resultContainer.setVisibility(View.GONE);
		} else if (dataResult.getChangeList() != null && dataResult.getChangeList().size() != 0) {
			failedView.setVisibility(View.GONE);
			resultContainer.setVisibility(View.VISIBLE);
			if (footView != null) {
				listView.removeFooterView(footView);
			}
			footView = LayoutInflater.from(this).inflate(R.layout.foot_view, null);
			listView.addFooterView(footView);
			NetSearchAdapter adapter = new NetSearchAdapter(OnlineSoftManager.getInstance().getSearchSoftList(), this, UI_Search_Net.class.getName());
			adapter.Setfootview(footView);
			listView.setAdapter(adapter);
		} else {
			failedView.setVisibility(View.VISIBLE);
			failedText.setText("没有搜索到相关应用");
			retryButton.setVisibility(View.GONE);
			resultContainer.setVisibility(View.GONE);
		}
	}

	private void goBack() {
		if (className != null) {
			Intent i = new Intent();
			i.setClassName(this, className);
			startActivity(i);
		}
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		CrashHandler.getInstance().setCurrentActivity(null);
		super.onDestroy();
	}
}
