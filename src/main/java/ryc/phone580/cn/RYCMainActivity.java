/*
 * Main screen made of three tabs, index, setting and download. Each tab lazily creates its
 * fragment in realtabcontent, and a tab change hides the existing ones and shows the chosen one in
 * one transaction. Above the tabs sits a full-screen container of fragments keyed by tag. Each one
 * is created on its first request and is afterwards shown or hidden. currentFullScreenFragment
 * routes back presses. When it is set, back goes to that fragment's goBack; otherwise the same
 * two-press, 5-second exit applies. A download-complete receiver is registered in onCreate and
 * unregistered in onDestroy.
 */
package ryc.phone580.cn;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import ryc.phone580.cn.Fragment.AppDetailFragment;
import ryc.phone580.cn.Fragment.BaseFragment;
import ryc.phone580.cn.Fragment.BookFragment;
import ryc.phone580.cn.Fragment.Index_Fragment;
import ryc.phone580.cn.Fragment.MiniAppFragment;
import ryc.phone580.cn.Fragment.OptimizationFragment;
import ryc.phone580.cn.Fragment.RYCSettingFragment;
import ryc.phone580.cn.Fragment.SearchFragment;
import ryc.phone580.cn.Fragment.SoftDownLoadFragment;
import ryc.phone580.cn.Fragment.UIDownLoadListFragment;
import ryc.phone580.cn.Fragment.WebViewFragment;
import ryc.phone580.cn.OrderSqlite.RYCSettingConfigOperator;
import ryc.phone580.cn.UI_Unit.DummyTabContent;
import ryc.phone580.cn.model.CrashHandler;
import ryc.phone580.cn.model.DownloadBookFinishReceiver;
import ryc.phone580.cn.model.SoftManager;

public class RYCMainActivity extends FragmentActivity{

	TabHost tabHost;
	TabWidget tabWidget;
	FrameLayout fullScreenContainer;
	Index_Fragment indexFragment;
	RYCSettingFragment settingFragment;
	UIDownLoadListFragment downloadFragment;
	LinearLayout indexIndicator;
	LinearLayout settingIndicator;
	LinearLayout downloadIndicator;
	/**
	 * 0 is index, 1 is setting, 2 is download; backToMain reads it to decide whether to refresh
	 * the download list.
	 */
	int currentTabIndex = 0;

	private boolean indexFirstShow = true;//主界面是否第一次显示
	
	/**
	 * Shared by every method that edits fragments; most reassign it with beginTransaction, but the
	 * show*Tab helpers only append to whatever transaction it currently holds.
	 */
	private FragmentTransaction transaction;
	private FragmentManager fragmentManager = getSupportFragmentManager();
	
	/**
	 * Maps a tag to its full-screen fragment; addFullScreenFragment is the only writer, and no
	 * code here removes entries.
	 */
	private Map<String,BaseFragment> fullScreenFragments = new HashMap<String,BaseFragment>();
	/**
	 * Null means the tabs are in view, so back falls through to the exit logic.
	 */
	private BaseFragment currentFullScreenFragment = null;
	
	boolean exitPending = false;
	private BroadcastReceiver downloadFinishReceiver = null;
	
	Handler exitHandler = new Handler(){
		@Override
    	public void handleMessage(Message msg) {
    		super.handleMessage(msg);
    		exitPending = false;
    	}
	};
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //初始化设置配置
        RYCSettingConfigOperator.GetInstance().Init(this);
        
        CrashHandler.getInstance().setCurrentActivity(this);
        setContentView(R.layout.ryc_main_activity);
        CrashHandler.getInstance().setCurrentActivity(this);
        fullScreenContainer = (FrameLayout) findViewById(R.id.fullscreencontent);
        // findTabView must run before initTab, because initTab uses the three indicator layouts it
        // inflates.
        findTabView();
        initTab();
        
        // Receives DownloadManager completion broadcasts for as long as the activity lives;
        // onDestroy unregisters it.
        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);  
	    downloadFinishReceiver = new DownloadBookFinishReceiver();     
	    registerReceiver(downloadFinishReceiver, filter);  
    }
	
	/**
	 * On first use this adds the fragment under tag "index", and later it only shows it; callers
	 * must have a transaction open in the field.
	 */
	private void showIndexTab(){
		if(indexFragment == null){
			indexFragment = new Index_Fragment();
			transaction.add(R.id.realtabcontent, indexFragment,"index");
		} else {
			transaction.show(indexFragment);
			if(indexFirstShow)
			{
				indexFirstShow = false;
			}
		}
	}
	
	private void showSettingTab(){
		if(settingFragment == null){
			settingFragment = new RYCSettingFragment();
			transaction.add(R.id.realtabcontent, settingFragment,"setting");
		} else {
			transaction.show(settingFragment);
		}
	}
	
	private void showDownloadTab(){
		if(downloadFragment == null){
			downloadFragment = new UIDownLoadListFragment();
			transaction.add(R.id.realtabcontent, downloadFragment,"download");
		} else {
			transaction.show(downloadFragment);
			// Each time the tab is shown again its list is told the data changed, so it refreshes.
			downloadFragment.setDataChanged();
		}
	}
	
	public void findTabView(){
		tabHost = (TabHost) findViewById(android.R.id.tabhost);
		tabWidget = (TabWidget) findViewById(android.R.id.tabs);
		
		// Relies on the tab host's first child being a LinearLayout whose second child is the
		// TabWidget; indicators are inflated against it with attachToRoot false, so they get its
		// layout params without being added.
		LinearLayout tabHostLayout = (LinearLayout) tabHost.getChildAt(0);
		TabWidget tabwidget = (TabWidget) tabHostLayout.getChildAt(1);
		
		indexIndicator = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.tab_indicator, tabwidget, false);
		// The tab_indicator layout holds the icon at child 0 and the text at child 1.
		TextView indexText = (TextView) indexIndicator.getChildAt(1);
		ImageView indexImage = (ImageView) indexIndicator.getChildAt(0);
		indexImage.setBackgroundResource(R.drawable.selector_mood_home);
        settingIndicator = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.tab_indicator, tabwidget, false);
        TextView settingText = (TextView) settingIndicator.getChildAt(1);
        ImageView settingImage = (ImageView) settingIndicator.getChildAt(0);
		settingImage.setBackgroundResource(R.drawable.selector_mood_wall);
        
        downloadIndicator = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.tab_indicator, tabwidget, false);
        TextView downText = (TextView) downloadIndicator.getChildAt(1);
        ImageView downImage = (ImageView) downloadIndicator.getChildAt(0);
		downImage.setBackgroundResource(R.drawable.selector_mood_photograph);
	}
	
	public void initTab(){
        
		// Needed before adding tabs when the TabHost is looked up by id rather than supplied by a
		// TabActivity.
		tabHost.setup();
		OnTabChangeListener changeListener = new OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				// All existing tab fragments are hidden first, so after the commit only the chosen
				// tab's fragment is visible.
				transaction = fragmentManager.beginTransaction();
				if(indexFragment != null){
					transaction.hide(indexFragment);
				}
				if(settingFragment != null){
					transaction.hide(settingFragment);
				}
				if(downloadFragment != null){
					transaction.hide(downloadFragment);
				}
				if (tabId.equalsIgnoreCase("index")) {
					currentTabIndex = 0;
					showIndexTab();
				} else if(tabId.equalsIgnoreCase("setting")){
					currentTabIndex = 1;
					showSettingTab();
				} else if(tabId.equalsIgnoreCase("download")){
					currentTabIndex = 2;
					showDownloadTab();
				}
				transaction.commit();
			}
		};
		tabHost.setOnTabChangedListener(changeListener);
		// The listener is registered before any tab is added, so the selection TabHost makes when
		// the first tab arrives reaches it and creates the index fragment.
		tabHost.setCurrentTab(currentTabIndex);
		
		// 首页
		TabHost.TabSpec indexSpec = tabHost.newTabSpec("index");
		indexSpec.setIndicator(indexIndicator);
		// Each tab's own content is an empty placeholder; the visible content is the fragments in
		// realtabcontent.
		indexSpec.setContent(new DummyTabContent(getBaseContext()));
		tabHost.addTab(indexSpec);
		
		// 设置
		TabHost.TabSpec settingSpec = tabHost.newTabSpec("setting");
		settingSpec.setIndicator(settingIndicator);
		settingSpec.setContent(new DummyTabContent(getBaseContext()));
		tabHost.addTab(settingSpec);
		
		// 下载
		TabHost.TabSpec downSpec = tabHost.newTabSpec("download");
		downSpec.setIndicator(downloadIndicator);
		downSpec.setContent(new DummyTabContent(getBaseContext()));
		tabHost.addTab(downSpec);
	}
	
	/**
	 * Returns the fragment now shown, or null when the tag is unknown, or when the tag is null or
	 * empty, in which case it returns to the tabs instead.
	 */
	public BaseFragment showFullScreenFragment(String tag,String parentTag){
		// Hiding every registered fragment first keeps at most one full-screen fragment visible.
		hideAllFullScreen();
		BaseFragment fragment = null;
		
		if(tag != null && !tag.isEmpty()){
			if (fullScreenFragments.get(tag) != null){
				fragment = fullScreenFragments.get(tag);
				// A parent is set only when given and different from the tag; e.g.
				// (AppDetailFragment.TAG, SearchFragment.TAG) makes search the detail page's
				// parent, and an existing parent is kept when parentTag is null.
				if(parentTag != null && !tag.equals(parentTag)){
					fragment.setParentFragmentTag(parentTag);
				}
				currentFullScreenFragment = fragment;
				transaction = fragmentManager.beginTransaction();
				transaction.show(fragment);
				transaction.commit();
				fullScreenContainer.setVisibility(View.VISIBLE);
			} else {
				fragment = addFullScreenFragment(tag,true,parentTag);
			}
		} else {
			backToMain();
		}
		return fragment;
	}
	
	private void hideAllFullScreen(){
		Set<String> keySet = fullScreenFragments.keySet();
		transaction = fragmentManager.beginTransaction();
		for(String tag:keySet){
			BaseFragment fragment = fullScreenFragments.get(tag);
			if(fragment != null){
				transaction.hide(fragment);
			}
		}
		transaction.commit();
	}
	
	/**
	 * Builds the fragment class for a known tag; an unknown tag adds nothing and returns null.
	 * With isShow false the fragment is only added and registered, and the container's visibility
	 * and currentFullScreenFragment stay as they were.
	 */
	public BaseFragment addFullScreenFragment(String tag,boolean isShow,String parentTag){
		BaseFragment fragment = null;
		if(SoftDownLoadFragment.TAG.equals(tag)){
			fragment = new SoftDownLoadFragment();
		} else if(MiniAppFragment.TAG.equals(tag)){
			fragment = new MiniAppFragment();
		} else if(AppDetailFragment.TAG.equals(tag)){
			fragment = new AppDetailFragment();
		} else if(OptimizationFragment.TAG.equals(tag)){
			fragment = new OptimizationFragment();
		} else if(SearchFragment.TAG.equals(tag)){
			fragment = new SearchFragment();
		} else if(BookFragment.TAG.equals(tag)){
			fragment = new BookFragment();
		} else if(WebViewFragment.TAG.equals(tag)){
			fragment = new WebViewFragment();
		}
		if(fragment != null){
			transaction = fragmentManager.beginTransaction();
			transaction.add(R.id.fullscreencontent, fragment, tag);
			transaction.commit();
			// Registering the instance lets later showFullScreenFragment calls reuse it instead of
			// adding another.
			fullScreenFragments.put(tag, fragment);
			
			if(isShow){
				if(parentTag != null && !tag.equals(parentTag)){
					fragment.setParentFragmentTag(parentTag);
				}
				currentFullScreenFragment = fragment;
				transaction = fragmentManager.beginTransaction();
				transaction.show(fragment);
				transaction.commit();
				fullScreenContainer.setVisibility(View.VISIBLE);
			}
		}
		return fragment;
	}
	
	/**
	 * Only the container is hidden, not the fragments in it; the next showFullScreenFragment hides
	 * those. The download refresh appends to the transaction last held in the field.
	 */
	public void backToMain(){
		currentFullScreenFragment = null;
		fullScreenContainer.setVisibility(View.GONE);
		
		if(currentTabIndex == 2){
			//刷新下载列表
			showDownloadTab();
		}
	}
	
	@Override
	public void onBackPressed() {
		// While a full-screen fragment is current, back belongs to it and the exit logic is
		// skipped.
		if(currentFullScreenFragment != null){
			currentFullScreenFragment.goBack();
		} else {
			if(exitPending == false){
				exitPending = true;
				Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
				exitHandler.sendEmptyMessageDelayed(0, 5000);
				return;
			} else {
				// Unlike Activitymain, no home intent is sent before the process exits.
				SoftManager.getInstance().Destroy();
				System.exit(0);
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		// The null check and reset make sure the receiver is unregistered at most once.
		if(downloadFinishReceiver != null){
			unregisterReceiver(downloadFinishReceiver);
			downloadFinishReceiver = null;
		}
		super.onDestroy();
	}
}
