/*
 * Hosts one category's app list in a ClassAppFragment under an action bar with back, title,
 * download-list and search icons. A badge on the download icon shows the download task count. Type
 * and name come from the intent extras, or from saved state when the extra type is 0;
 * onSaveInstanceState writes both back. The activity registers as a download-count listener in
 * onCreate and removes itself in onDestroy. OnCount keeps the badge current using the badgeView
 * that setupActionBar creates.
 */
package ryc.phone580.cn.UI;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;

import ryc.phone580.cn.Activitymain;
import ryc.phone580.cn.MyWidget.BadgeView;
import ryc.phone580.cn.R;
import ryc.phone580.cn.model.CrashHandler;
import ryc.phone580.cn.model.DownloadCountListenner;
import ryc.phone580.cn.model.DownloadTaskManager;
import ryc.phone580.cn.tool.FileRemember;
import ryc.phone580.cn.tool.clickRemember;

public class UI_ClassApp extends SherlockFragmentActivity implements DownloadCountListenner{
	int type;
	String name;
	ImageView downloadIcon;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		type = this.getIntent().getIntExtra("type", 0);
		name = this.getIntent().getStringExtra("name");
		// A type of 0 is the getIntExtra default, so saved state is consulted only when the intent
		// carried no usable type.
		if(type == 0 && savedInstanceState !=null)
		{
			type = savedInstanceState.getInt("type");
			name = savedInstanceState.getString("name");
		}
		DownloadTaskManager.getInstance().addCountListenner(this);
		setContentView(R.layout.class_app_layout);
		showClassFragment();
		setupActionBar();
		
		/* bug reporter */
		CrashHandler.getInstance().setCurrentActivity(this);
	}
	
	private void showClassFragment()
	{
		// A new fragment is built on every onCreate; replace swaps out whatever the container
		// already holds.
		ClassAppFragment classFragment = new ClassAppFragment(type,name);
		FragmentManager manager = getSupportFragmentManager();
		FragmentTransaction ft = manager.beginTransaction();
		ft.replace(R.id.class_app_layout, classFragment);
		ft.commit();
	}
	
	private void setupActionBar() 
	{
		ActionBar actionBar = getSupportActionBar();
		actionBar.setCustomView(R.layout.actionbar_item4);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		ImageView back = (ImageView) actionBar.getCustomView().findViewById(R.id.actionbar_item4_img1);
		back.setImageResource(R.drawable.setting_back);
		TextView text = (TextView) actionBar.getCustomView().findViewById(R.id.actionbar_item4_text);
		text.setText(name);
		downloadIcon = (ImageView) actionBar.getCustomView().findViewById(R.id.actionbar_item4_img2);
		downloadIcon.setImageResource(R.drawable.download_icon);
		ImageView search = (ImageView) actionBar.getCustomView().findViewById(R.id.actionbar_item4_img3);
		search.setImageResource(R.drawable.home_search);
		search.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				
				// The tap is recorded through FileRemember before leaving. The search screen gets
				// this class's name under the key "classname", not "class".
				clickRemember rem = new clickRemember(-1, name, "应用搜索");
				FileRemember.Remember(UI_ClassApp.this, rem);
				Intent i = new Intent(UI_ClassApp.this,UI_Search_Net.class);
				i.putExtra("classname", UI_ClassApp.class.getName());
				startActivity(i);
			}
		});
		
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Back always goes to Activitymain, wherever this screen was opened from.
				Intent i = new Intent();
				i.setClassName(UI_ClassApp.this, Activitymain.class.getName());
				startActivity(i);
				finish();
			}
		});
		
		downloadIcon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				clickRemember rem = new clickRemember(-1, name, "下载列表");
				FileRemember.Remember(UI_ClassApp.this, rem);
				Intent i = new Intent(UI_ClassApp.this,UI_DownloadList.class);
				// No "class" extra is passed, so UI_DownloadList's back only finishes and does not
				// reopen this screen.
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(i);
			}
		});
		
		// The badge shows the task count and is hidden at zero; for example, 3 tasks shows a
		// visible "3".
		badgeView = new BadgeView(this, downloadIcon);
		badgeView.setBackgroundResource(R.drawable.badge_ifaux);
		int count = DownloadTaskManager.getInstance().getTaskCount();
		badgeView.setText(count +"");
        badgeView.show();
        if(count == 0)
		{
			badgeView.setVisibility(View.GONE);
		}
        else
        {
        	badgeView.setVisibility(View.VISIBLE);
        }
	}
	
	/**
	 * Created in setupActionBar and refreshed by OnCount.
	 */
	BadgeView badgeView;
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("type", type);
		outState.putString("name", name);
	}

	@Override
	public void OnCount(int count) {
		badgeView.setText(count + "");
        badgeView.show();
        if(count == 0)
		{
			badgeView.setVisibility(View.GONE);
		}
        else
        {
        	badgeView.setVisibility(View.VISIBLE);
        }
		
	}
	
	@Override
	protected void onDestroy() {
		/* bug reporter */
		CrashHandler.getInstance().setCurrentActivity(null);
		DownloadTaskManager.getInstance().removeCountListenner(this);
		super.onDestroy();
	}
	
}
