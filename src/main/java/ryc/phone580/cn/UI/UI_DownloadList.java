/*
 * Lists the download manager's tasks or, when there are none, an empty view whose button opens
 * Activitymain. The list comes from DownloadListAdapter, which is built over the manager's own
 * task map and also receives the title, list container and empty views. Leaving by the back icon
 * or the back key reopens the activity named in the "class" extra, if any, then finishes.
 * onDestroy calls removeListenner on the adapter when one was created.
 */
package ryc.phone580.cn.UI;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;

import java.util.Map;

import ryc.phone580.cn.Activitymain;
import ryc.phone580.cn.Adapter.DownloadListAdapter;
import ryc.phone580.cn.Data.FBSSoftInfo;
import ryc.phone580.cn.MyWidget.Button_scale;
import ryc.phone580.cn.R;
import ryc.phone580.cn.UIInterface.ScaleButtonListener;
import ryc.phone580.cn.model.CrashHandler;
import ryc.phone580.cn.model.DownloadTaskManager;
import ryc.phone580.cn.tool.FileRemember;
import ryc.phone580.cn.tool.clickRemember;

public class UI_DownloadList extends SherlockActivity {
	Map<String, FBSSoftInfo> taskMap;
	TextView titleView;
	DownloadListAdapter listAdapter;
	String className;
	View containerView;
	View progressView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		className = this.getIntent().getStringExtra("class");
		// Must run before initListView, because the adapter receives titleView, which is assigned
		// only in setupActionBar.
		setupActionBar();
		View listView  = getLayoutInflater().inflate(R.layout.download_list, null);
		initListView(listView);
		setContentView(listView);
		
		/* bug reporter */
		CrashHandler.getInstance().setCurrentActivity(this);
	}

	private void initListView(View v)
	{
		containerView = v.findViewById(R.id.download_list_container);
		progressView = v.findViewById(R.id.download_list_progress);
		Button_scale downloadButton = (Button_scale) progressView.findViewById(R.id.download_list_button);
		downloadButton.SetListener(new ScaleButtonListener() {
			
			@Override
			public void Onscaled(View view) 
			{
				// The tap is recorded before Activitymain is started in a new task and this screen
				// finishes.
				clickRemember rem = new clickRemember(-1, "下载列表", "立即下载");
				FileRemember.Remember(UI_DownloadList.this, rem);
				Intent i = new Intent(UI_DownloadList.this,Activitymain.class);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(i);
				finish();
			}
		});
		// The choice between the list and the empty view is made once, from the task count at
		// creation.
		if(DownloadTaskManager.getInstance().getTaskMap().size() > 0)
		{
			containerView.setVisibility(View.VISIBLE);
			progressView.setVisibility(View.GONE);
			ListView lv = (ListView) containerView.findViewById(R.id.download_list);
			if(taskMap == null)
			{
				// This is the manager's own map, not a copy taken here.
				taskMap = DownloadTaskManager.getInstance().getTaskMap();
			}
			if(listAdapter == null)
			{
				listAdapter = new DownloadListAdapter(taskMap, UI_DownloadList.this,lv,titleView,containerView,progressView);
			}
			lv.setAdapter(listAdapter);
		}
		else
		{
			progressView.setVisibility(View.VISIBLE);
			containerView.setVisibility(View.GONE);
		}
	}
	
	private void setupActionBar()
	{
		ActionBar actionBar = getSupportActionBar();
		actionBar.setCustomView(R.layout.actionbar_item3);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		ImageView icon = (ImageView) actionBar.getCustomView().findViewById(R.id.action_bar_item3_img1);
		icon.setImageResource(R.drawable.setting_back);
		icon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(className != null)
				{
					Intent i = new Intent();
					i.setClassName(UI_DownloadList.this, UI_DownloadList.this.className);
					startActivity(i);
				}
				finish();
			}
		});
		ImageView img = (ImageView) actionBar.getCustomView().findViewById(R.id.action_bar_item3_img2);
		img.setImageResource(R.drawable.fbs_icon);
		titleView = (TextView) actionBar.getCustomView().findViewById(R.id.action_bar_item3_text);
		titleView.setText("下载列表");
	}

	@Override
	protected void onDestroy() {
		// The adapter is null when the list was empty at creation, since initListView only builds
		// it when tasks exist.
		if(listAdapter != null)
		{
			listAdapter.removeListenner();
		}
		
		/* bug reporter */
		CrashHandler.getInstance().setCurrentActivity(null);
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			// A null className, as when UI_ClassApp opens this screen, skips the restart and only
			// finishes.
			if(className != null)
			{
				Intent i = new Intent();
				i.setClassName(this, className);
				startActivity(i);
			}
			finish();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	
}
