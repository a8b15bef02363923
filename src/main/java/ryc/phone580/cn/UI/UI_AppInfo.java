/*
 * Shows one app's detail page and keeps its action buttons in step with the download manager.
 * onCreate decodes the app from the "info" JSON extra, and bindInfoView fills the header.
 * bindInfoView also picks the single-action layout or the progress layout from the current status,
 * and starts a thread that loads the HTML description into the WebView. Taps queue, stop, remove,
 * install or open the task through DownloadTaskManager. The manager reports back through
 * OnDownloadCallback, which stores the new status in softInfo and redraws the same two layouts.
 * The listener is added in onCreate and removed in onDestroy, and both back paths reopen the
 * "class" activity before finishing.
 */
package ryc.phone580.cn.UI;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.androidquery.AQuery;
import com.google.gson.GsonBuilder;

import ryc.phone580.cn.Data.FBSSoftInfo;
import ryc.phone580.cn.Fragment.AppDetailFragment;
import ryc.phone580.cn.MyWidget.Button_scale;
import ryc.phone580.cn.R;
import ryc.phone580.cn.RYCMainActivity;
import ryc.phone580.cn.UIInterface.ScaleButtonListener;
import ryc.phone580.cn.model.AppControls;
import ryc.phone580.cn.model.CrashHandler;
import ryc.phone580.cn.model.DataResult;
import ryc.phone580.cn.model.DownloadListener;
import ryc.phone580.cn.model.DownloadTaskManager;
import ryc.phone580.cn.model.OnlineSoftManager;
import ryc.phone580.cn.model.TaskStatus;
import ryc.phone580.cn.tools.SizeUtil;

public class UI_AppInfo extends SherlockActivity implements ScaleButtonListener,DownloadListener{

	/**
	 * Shared status holder: every tap handler decides what to do from its getStatus, and
	 * OnDownloadCallback overwrites that status, so the handlers always act on the latest reported
	 * state.
	 */
	FBSSoftInfo softInfo;
	AQuery aQuery = new AQuery(this);
	View rootView;
	View defaultLayout;
	View clickLayout;
	Bitmap defaultIcon;
	WebView webView;
	
	/**
	 * Fully qualified name of the activity to start when leaving; when it is null, leaving only
	 * finishes this activity.
	 */
	String className;
	/**
	 * Kept as a field because OnDownloadCallback swaps its icon between stop, start and restart as
	 * the task changes state.
	 */
	ImageView stopButton;
	
	private PopupWindow popupWindow;
	
	/* message 0 shows the popup window at the bottom of the root view */
	private Handler handler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				popupWindow.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
				popupWindow.update();
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Opens the detail of an app listed outside RYCMainActivity; back reopens className. Only fields
	 * marked with @Expose are written into the "info" extra.
	 */
	public static void show(Context context, FBSSoftInfo info, String className) {
		Intent intent = new Intent(context, UI_AppInfo.class);
		intent.putExtra("class", className);
		// Serialised with the same expose-only Gson setup that onCreate uses to parse, so the two
		// sides agree on which fields travel.
		intent.putExtra("info", new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().toJson(info));
		context.startActivity(intent);
	}

	/**
	 * In RYCMainActivity the detail shows full screen, and back returns to fragmentTag; any other host
	 * opens UI_AppInfo, and back reopens className.
	 */
	public static void show(Context host, FBSSoftInfo info, String fragmentTag, String className) {
		if (!(host instanceof RYCMainActivity)) {
			show(host, info, className);
			return;
		}
		((AppDetailFragment) ((RYCMainActivity) host).showFullScreenFragment("AppDetailFragment", fragmentTag))
				.setSoftInfo(info, "");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The app arrives as JSON in "info". Only fields marked for exposure are read, and any
		// other field stays at its default. A missing extra makes softInfo null, and then
		// bindInfoView and the download listener are skipped.
		String info = this.getIntent().getStringExtra("info");
		// Stays null when the caller gave no "class" extra.
		className = this.getIntent().getStringExtra("class");
		softInfo = new GsonBuilder()
				.excludeFieldsWithoutExposeAnnotation().create().fromJson(info, FBSSoftInfo.class);
		rootView = getLayoutInflater().inflate(R.layout.app_info, null);
		// Runs whether or not softInfo was decoded, so the back icon still works on an empty page.
		setupActionBar();
		if(softInfo != null)
		{
			bindInfoView(rootView);
			DownloadTaskManager.getInstance().addListenner(this);
		}
		setContentView(rootView);
		
		/* bug reporter */
		CrashHandler.getInstance().setCurrentActivity(this);
	}
	
	/**
	 * Fills the header and picks the bottom layout: defaultLayout holds one action button,
	 * clickLayout holds progress, stop and delete. NOT_DOWNLOAD and DOWNLOAD_CANCEL set the download
	 * label, DOWNLOAD_FAIL shows the failure text with a restart icon, and WAITTING_FOR_DOWNLOAD,
	 * GETTINGDATA and DOWNLOADING show progress. WATTING_FOR_INSTALL and INSTALLING show the
	 * installing label and INSTALL_SUC the open label.
	 */
	private void bindInfoView(View v)
	{
		ImageView icon = (ImageView) v.findViewById(R.id.app_info_icon);
		// The decoded default icon is passed as the preset bitmap, and the same drawable id as the
		// fallback. AQuery's arguments here ask for memory and file caching, a target width of 0
		// (no downsampling), and the imagescale animation.
		defaultIcon = BitmapFactory.decodeResource(getResources(), R.drawable.default_icon);
		aQuery.id(icon).image(softInfo.getOnline_ICON(), true, true,0, R.drawable.default_icon, defaultIcon, R.animator.imagescale);
		TextView name = (TextView) v.findViewById(R.id.app_info_name);
		name.setText(softInfo.getName());
		TextView downloadCount = (TextView) v.findViewById(R.id.app_info_downloadcount);
		// The count gets a fixed suffix; for example, 120 becomes "120次下载".
		downloadCount.setText(softInfo.getDownloadCount() + "次下载");
		TextView size = (TextView) v.findViewById(R.id.app_info_size);
		size.setText(softInfo.getFileSize());
		defaultLayout = v.findViewById(R.id.app_info_defult_layout);
		clickLayout = v.findViewById(R.id.app_info_click_layout);
		
		defaultLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// DOWNLOAD_FAIL, NOT_DOWNLOAD and DOWNLOAD_CANCEL queue the download and switch to the
				// progress layout, DOWNLOAD_SUCCESS and INSTALL_FAIL install, and INSTALL_SUC opens
				// the app. Any other status ignores the tap.
				if(softInfo.getStatus() == TaskStatus.DOWNLOAD_FAIL||softInfo.getStatus() == TaskStatus.NOT_DOWNLOAD||
						softInfo.getStatus() == TaskStatus.DOWNLOAD_CANCEL)
				{
					DownloadTaskManager.getInstance().addTask(softInfo);
					defaultLayout.setVisibility(View.INVISIBLE);
					clickLayout.setVisibility(View.VISIBLE);
				}
				else if(softInfo.getStatus() == TaskStatus.DOWNLOAD_SUCCESS || softInfo.getStatus() == TaskStatus.INSTALL_FAIL)
				{
					AppControls.Install(softInfo, UI_AppInfo.this);
				}
				else if(softInfo.getStatus() == TaskStatus.INSTALL_SUC)
				{
					AppControls.Open(softInfo);
				}
			}
		});
		
		// The stop button lives inside clickLayout; a cancelled task starts with the start icon
		// because tapping it resumes the download.
		stopButton = (ImageView) clickLayout.findViewById(R.id.app_info_click_stop);
		if(softInfo.getStatus() == TaskStatus.DOWNLOAD_CANCEL)
		{
			stopButton.setImageResource(R.drawable.start);
		}
		stopButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Running statuses DOWNLOADING, WAITTING_FOR_DOWNLOAD and GETTINGDATA stop the task
				// and show start. DOWNLOAD_CANCEL and DOWNLOAD_FAIL re-queue it, clear the old speed or
				// failure text and show stop.
				if(softInfo.getStatus() == TaskStatus.DOWNLOADING
						||softInfo.getStatus() == TaskStatus.WAITTING_FOR_DOWNLOAD
						||softInfo.getStatus() == TaskStatus.GETTINGDATA)
				{
					((ImageView)v).setImageResource(R.drawable.start);
					DownloadTaskManager.getInstance().Stop(softInfo);
				}
				else if(softInfo.getStatus() == TaskStatus.DOWNLOAD_CANCEL||softInfo.getStatus() == TaskStatus.DOWNLOAD_FAIL)
				{
					((ImageView)v).setImageResource(R.drawable.stop);
					TextView speedText = (TextView)clickLayout.findViewById(R.id.app_info_speed_text);
					speedText.setText("");
					DownloadTaskManager.getInstance().addTask(softInfo);
				}
				
			}
		});
		
		// Delete acts only on unfinished tasks (running, waiting, fetching data, cancelled or
		// failed); finished or installed apps ignore the tap.
		ImageView deleteButton = (ImageView) clickLayout.findViewById(R.id.app_info_click_delete);
		deleteButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(softInfo.getStatus() == TaskStatus.DOWNLOADING
						||softInfo.getStatus() == TaskStatus.WAITTING_FOR_DOWNLOAD
						||softInfo.getStatus() == TaskStatus.GETTINGDATA
						||softInfo.getStatus() == TaskStatus.DOWNLOAD_CANCEL 
						||softInfo.getStatus() == TaskStatus.DOWNLOAD_FAIL)
				{
					showDeleteDialog();
				}
			}
		});
		
		// DOWNLOAD_SUCCESS and INSTALL_FAIL match none of these branches, so the layouts keep the
		// visibility and label they were inflated with.
		int status = softInfo.getStatus();
		if(status == TaskStatus.NOT_DOWNLOAD || status == TaskStatus.DOWNLOAD_CANCEL)
		{
			TextView tView = (TextView) defaultLayout.findViewById(R.id.app_info_text);
			tView.setText("下载");
		}
		else if(status == TaskStatus.DOWNLOAD_FAIL)
		{
			TextView text = (TextView) clickLayout.findViewById(R.id.app_info_speed_text);
			
			// Red marks the failure; OnDownloadCallback turns the text back to grey once
			// DOWNLOADING is reported again.
			text.setTextColor(Color.rgb(255, 0, 0));

			text.setText("下载失败");
			TextView tView = (TextView) defaultLayout.findViewById(R.id.app_info_text);
			tView.setText("下载");
			defaultLayout.setVisibility(View.INVISIBLE);
			clickLayout.setVisibility(View.VISIBLE);
			// The restart icon replaces the icon chosen above, and the stop-button handler
			// re-queues a DOWNLOAD_FAIL task.
			stopButton.setImageResource(R.drawable.download_restart);
		}
		else if(status == TaskStatus.WAITTING_FOR_DOWNLOAD ||status == TaskStatus.GETTINGDATA
				||status == TaskStatus.DOWNLOADING)
		{
			defaultLayout.setVisibility(View.INVISIBLE);
			clickLayout.setVisibility(View.VISIBLE);
			ProgressBar bar = (ProgressBar) clickLayout.findViewById(R.id.app_info_click_progress);
			// The same stored percentage drives the bar and the text, so 42 gives a bar at 42 and
			// "42%".
			bar.setProgress(softInfo.getProgreePercent());
			TextView percentText = (TextView) clickLayout.findViewById(R.id.app_info_click_progress_text);
			percentText.setText(softInfo.getProgreePercent() + "%");
		}
		else if(status == TaskStatus.WATTING_FOR_INSTALL || status == TaskStatus.INSTALLING)
		{
			TextView text = (TextView) defaultLayout.findViewById(R.id.app_info_text);
			text.setText("安装中");
			defaultLayout.setVisibility(View.VISIBLE);
			clickLayout.setVisibility(View.INVISIBLE);
		}
		else if(status == TaskStatus.INSTALL_SUC)
		{
			TextView text = (TextView) defaultLayout.findViewById(R.id.app_info_text);
			text.setText("打开");
			defaultLayout.setVisibility(View.VISIBLE);
			clickLayout.setVisibility(View.INVISIBLE);
		}
		webView = (WebView) v.findViewById(R.id.app_info_webview);
		// getDetail runs on a new thread so the UI thread is not held while it works. The result
		// is used only if it succeeded and its change list has at least one entry.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				final DataResult detailResult = OnlineSoftManager.getInstance().getDetail(softInfo.getSoftId(), "");
				if(detailResult.getIsSuc() && detailResult.getChangeList()!= null && detailResult.getChangeList().size() != 0)
				{
					if(webView != null)
					{
						/* WebView must be touched on the UI thread */
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								webView.getSettings().setJavaScriptEnabled(true);
								// The first entry's detail string is loaded as UTF-8 HTML with no
								// base URL, and JavaScript is switched on first so scripts in that
								// HTML can run.
								webView.loadDataWithBaseURL(null, ((FBSSoftInfo) detailResult.getChangeList().get(0)).getDetail(), "text/html", "utf-8", null);
							}
						});
					}
				}
			}
		}).start();
	}
	
	/**
	 * set up action bar
	 */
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
				// Does the same as the hardware back key in onKeyDown: it reopens className if one
				// was given, then finishes.
				if(className != null)
				{
					Intent i = new Intent();
					i.setClassName(UI_AppInfo.this, UI_AppInfo.this.className);
					startActivity(i);
				}
				finish();
			}
		});
		ImageView img = (ImageView) actionBar.getCustomView().findViewById(R.id.action_bar_item3_img2);
		img.setImageResource(R.drawable.fbs_icon);
		TextView text = (TextView) actionBar.getCustomView().findViewById(R.id.action_bar_item3_text);
		text.setText("应用详情");
	}

	private void showDeleteDialog()
	{
		// The task is stopped before the dialog appears. Cancel therefore has to re-queue it with
		// addTask to resume, and sure removes it and returns the page to the download label.
		DownloadTaskManager.getInstance().Stop(softInfo);
		final Dialog dialog = new Dialog(this, R.style.tests4);
		LayoutInflater inflater = LayoutInflater.from(this);
		View v = inflater.inflate(R.layout.delete_dialog, null);
		Button_scale cancel = (Button_scale) v.findViewById(R.id.dialog_cancel);
		cancel.SetListener(new ScaleButtonListener() {
			
			@Override
			public void Onscaled(View view) {
				DownloadTaskManager.getInstance().addTask(softInfo);
				dialog.dismiss();
			}
		});
		Button_scale sure = (Button_scale) v.findViewById(R.id.dialog_sure);
		sure.SetListener(new ScaleButtonListener() {
			
			@Override
			public void Onscaled(View view) {
				DownloadTaskManager.getInstance().Remove(softInfo);
				TextView tView = (TextView) defaultLayout.findViewById(R.id.app_info_text);
				tView.setText("下载");
				defaultLayout.setVisibility(View.VISIBLE);
				clickLayout.setVisibility(View.INVISIBLE);
				dialog.dismiss();
			}
		});
		dialog.setContentView(v);
		dialog.show();
		
		// Sized after show(), once the content view has layout params. Integer maths gives 9/10 of
		// the width and 1/3 of the height; for example, a 1080×1920 display gives 972×640.
		ViewGroup.LayoutParams p = v.getLayoutParams();
		Display d = this.getWindowManager().getDefaultDisplay();
		p.width = d.getWidth() *9 / 10;
		p.height = d.getHeight() * 1 / 3;
		v.setLayoutParams(p);
	}
	
	/**
	 * Callback for scale buttons. NOT_DOWNLOAD and DOWNLOAD_FAIL queue the task, the three running
	 * statuses stop it, and every other status is ignored. Nothing is redrawn here: the manager's
	 * callback updates the layouts.
	 */
	@Override
	public void Onscaled(View view) {
		if(softInfo.getStatus() == TaskStatus.NOT_DOWNLOAD
				||softInfo.getStatus() == TaskStatus.DOWNLOAD_FAIL)
		{
			 DownloadTaskManager.getInstance().addTask(softInfo);
		}
		else if(softInfo.getStatus() == TaskStatus.DOWNLOADING
				||softInfo.getStatus() == TaskStatus.WAITTING_FOR_DOWNLOAD
				||softInfo.getStatus() == TaskStatus.GETTINGDATA)
		{
			DownloadTaskManager.getInstance().Stop(softInfo);
		}
	}

	@Override
	public void OnDownloadCallback(FBSSoftInfo info,int status, int progress,
			int errorno,String tips) {
	
		
		 // Each listener hears about every task, so callbacks whose soft id differs from this
		 // page's app are dropped.
		 if(softInfo.getSoftId().equals(info.getSoftId()))
		 {
	
			 // Stored first so that later taps see the new status.
			 softInfo.setStatus(status);
			 if(status == TaskStatus.DOWNLOAD_CANCEL||status == TaskStatus.DOWNLOADING
					 ||status == TaskStatus.GETTINGDATA||status == TaskStatus.WAITTING_FOR_DOWNLOAD)
			 {
				defaultLayout.setVisibility(View.INVISIBLE);
				clickLayout.setVisibility(View.VISIBLE);
				// Stop is the default here; the DOWNLOAD_CANCEL branch below replaces it with
				// start.
				stopButton.setImageResource(R.drawable.stop);
				ProgressBar bar = (ProgressBar) clickLayout.findViewById(R.id.app_info_click_progress);
				// Only DOWNLOADING carries progress and speed. The colour goes back to grey because
				// an earlier failure may have turned it red.
				if(status == TaskStatus.DOWNLOADING)
				{
					bar.setProgress(progress);
					TextView percentText = (TextView) clickLayout.findViewById(R.id.app_info_click_progress_text);
					percentText.setText(progress + "%");
					TextView speedView = (TextView) clickLayout.findViewById(R.id.app_info_speed_text);
					speedView.setTextColor(getResources().getColor(R.color.grey));
					speedView.setText(SizeUtil.SizeFormatWithSpeed(info.getSpeed()));
				}
				
				if(status == TaskStatus.DOWNLOADING|| status == TaskStatus.GETTINGDATA
						|| status == TaskStatus.WAITTING_FOR_DOWNLOAD)
				{
					stopButton.setImageResource(R.drawable.stop);
				}
				
				if(status == TaskStatus.DOWNLOAD_CANCEL)
				{
					stopButton.setImageResource(R.drawable.start);
					TextView speedView = (TextView) clickLayout.findViewById(R.id.app_info_speed_text);
					speedView.setText("");
				}
				
			}
			else if(status == TaskStatus.WATTING_FOR_INSTALL || status == TaskStatus.INSTALLING)
			{
				TextView tView = (TextView) defaultLayout.findViewById(R.id.app_info_text);
				tView.setText("安装中...");
				defaultLayout.setVisibility(View.VISIBLE);
				clickLayout.setVisibility(View.INVISIBLE);
			}
			else if(status == TaskStatus.INSTALL_SUC)
			{
				TextView tView = (TextView) defaultLayout.findViewById(R.id.app_info_text);
				tView.setText("打开");
				defaultLayout.setVisibility(View.VISIBLE);
				clickLayout.setVisibility(View.INVISIBLE);
			}
			else if(status == TaskStatus.DOWNLOAD_FAIL)
			{
				TextView text = (TextView) clickLayout.findViewById(R.id.app_info_speed_text);
				text.setTextColor(Color.rgb(255, 0, 0));
				text.setText("下载失败");
				TextView tView = (TextView) defaultLayout.findViewById(R.id.app_info_text);
				tView.setText("下载");
				defaultLayout.setVisibility(View.INVISIBLE);
				clickLayout.setVisibility(View.VISIBLE);
				stopButton.setImageResource(R.drawable.download_restart);
			}
			else
			{
				TextView tView = (TextView) defaultLayout.findViewById(R.id.app_info_text);
				tView.setText("安装");
				defaultLayout.setVisibility(View.VISIBLE);
				clickLayout.setVisibility(View.INVISIBLE);
			}
		 }	
	}
	
	
	
	@Override
	protected void onDestroy() {
		/* bug reporter */
		CrashHandler.getInstance().setCurrentActivity(null);
		// Removed unconditionally, even though onCreate adds the listener only when softInfo was
		// decoded.
		DownloadTaskManager.getInstance().removeListenner(this);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is handled here without calling super: reopen className if present, then
		// finish.
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			if(className != null)
			{
				Intent i = new Intent();
				i.setClassName(this, className);
				startActivity(i);
			}
			this.finish();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	
}
