/*
 * Feeds a list view of downloadable apps, loads more pages on demand and keeps each row's download
 * button in step with download progress. Rows start from an OnlineSoftList. getView copies any new
 * entries from softList into shownList and softInfoMap. When the last loaded row is drawn and
 * fewer than totalCount rows exist, a DataLoadThread fetches more and posts the outcome to the
 * handler, which refreshes softList and the footer. bindItem records which holder shows each app,
 * so OnDownloadCallback and onLoadingComplete touch only rows that still show that app;
 * Setfootview must be called before any load starts, since the handler and getView use footView.
 */
package ryc.phone580.cn.Adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ryc.phone580.cn.Data.FBSSoftInfo;
import ryc.phone580.cn.Data.FBSSoftInfoWithPosition;
import ryc.phone580.cn.MyWidget.Button_move;
import ryc.phone580.cn.MyWidget.Imageview_scale;
import ryc.phone580.cn.R;
import ryc.phone580.cn.UI.UI_AppInfo;
import ryc.phone580.cn.UIInterface.ScaleImageViewListener;
import ryc.phone580.cn.UIListenner.OnclickListener_MoveImg;
import ryc.phone580.cn.model.DataResult;
import ryc.phone580.cn.model.DownloadListener;
import ryc.phone580.cn.model.DownloadTaskManager;
import ryc.phone580.cn.model.OnlineSoftList;
import ryc.phone580.cn.model.TaskStatus;
import ryc.phone580.cn.tool.FileRemember;
import ryc.phone580.cn.tool.clickRemember;

public class NewesrListviewAdapter_download extends BaseAdapter implements ImageLoadingListener, ScaleImageViewListener, DownloadListener{
	Context context = null;
	String sourceTag;
	String listKey;
	// 存放数据的变量
	OnlineSoftList onlineSoftList;
	/**
	 * Keyed by soft id, so a duplicate id overwrites the earlier entry; each entry remembers the
	 * position and holder last bound for that app, which is how callbacks find the row on screen.
	 */
	Map<String, FBSSoftInfoWithPosition> softInfoMap = new LinkedHashMap<String, FBSSoftInfoWithPosition>();
	/**
	 * shownList holds the rows the adapter reports to the list view; it only grows, catching up
	 * with softList inside getView.
	 */
	List<FBSSoftInfo> shownList = new ArrayList<FBSSoftInfo>();
	/**
	 * softList is replaced wholesale from onlineSoftList after each successful page load.
	 */
	List<FBSSoftInfo> softList = new ArrayList<FBSSoftInfo>();
	/**
	 * Taken from getTotal; DataLoadThread treats -1 as an unknown total and asks for a fixed 20.
	 */
	int totalCount;
	// 存放屏幕的宽和高
	int screenWidth;
	int screenHeight;
	ImageView iconView = null;
	View footView;
	// fragment的参数
	private String fragmentArg;
	// 图片显示选项
	DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.default_icon)
			.showImageForEmptyUri(R.drawable.default_icon)
			.showImageOnFail(R.drawable.default_icon)
			.cacheInMemory(true)
			.cacheOnDisc(false)
			.build();

	// 标识当前是否正在加载数据
	boolean loading = false;
	/**
	 * Receives the outcome of DataLoadThread: what 1 means the page loaded, what 2 means it
	 * failed; both clear loading so that another load can start.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			footView.setClickable(false);
			loading = false;
			switch (msg.what) {
			case 1: {
				// shownList is left alone here; the notifyDataSetChanged below redraws rows, and
				// getView then appends the new tail of softList.
				softList.clear();
				softList.addAll(onlineSoftList.getSoftList());
				footView.setClickable(false);
				TextView tv = (TextView) footView.findViewById(R.id.foot_view_text);
				// With a total of 45 and 45 apps loaded the footer shows the end text; otherwise
				// it stays hidden until the next load shows it.
				if(softList.size()>=totalCount) {
					tv.setText("以上是本页所有应用");
					footView.setVisibility(View.VISIBLE);
				} else {
					tv.setText("加载中");
					footView.setVisibility(View.GONE);
				}
				notifyDataSetChanged();
				break;
			}
			case 2: {
	            TextView tv = (TextView) footView.findViewById(R.id.foot_view_text);
	            // Making the footer clickable lets the listener set in Setfootview retry the load.
	            footView.setClickable(true);
	            tv.setText("加载失败，点击重新加载");
	            break;
			}
			}
		}
	};

	
	public NewesrListviewAdapter_download(OnlineSoftList onlineSoftList,
			Context context, ImageView iconView, String listKey, String sourceTag, String fragmentArg) {
		this.context = context;
		this.iconView = iconView;
		this.onlineSoftList = onlineSoftList;
		this.softList.addAll(this.onlineSoftList.getSoftList());
		this.listKey = listKey;
		this.fragmentArg = fragmentArg;
		// 把列表和缓存数据根据info放到到map中
		// 把控件和数据放进数组当中
		for (FBSSoftInfo info : softList) {
			shownList.add(info);
			// Each initial app gets a map entry whose position and holder stay unset until
			// bindItem first draws it.
			softInfoMap.put(info.getSoftId(), new FBSSoftInfoWithPosition(info));
		}
		this.sourceTag = sourceTag;
		totalCount = this.onlineSoftList.getTotal();
		// 获取屏幕的宽高
		WindowManager wm = (WindowManager) this.context
				.getSystemService(Context.WINDOW_SERVICE);
		screenWidth = wm.getDefaultDisplay().getWidth();
		screenHeight = wm.getDefaultDisplay().getHeight();
        // Download state changes for any app then arrive through OnDownloadCallback.
        DownloadTaskManager.getInstance().addListenner(this);
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this.context)
        .threadPriority(Thread.NORM_PRIORITY - 2)
        .threadPoolSize(2)
        .discCacheFileNameGenerator(new Md5FileNameGenerator())
        .tasksProcessingOrder(QueueProcessingType.LIFO)
        .build(); 
        // The ImageLoader singleton is initialised by every construction; LIFO order makes the
        // icons requested last, the rows just scrolled into view, load first.
        ImageLoader.getInstance().init(config);
	}

	@Override
	public int getCount() {
		return shownList.size();
	}

	@Override
	public Object getItem(int position) {
		return shownList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// 确认shownList的数量等于softList
		if (shownList.size() != softList.size()) {
			for (int i = shownList.size(); i < softList.size(); i++) {
				shownList.add(softList.get(i));
				softInfoMap.put(softList.get(i).getSoftId(),
						new FBSSoftInfoWithPosition(softList.get(i)));
				if (i == softList.size() - 1) {
					notifyDataSetChanged();
				}
			}
		}
		// 滑到最后一项且还有未加载的数据时，显示底部视图并加载下一页
		if (position == shownList.size() - 1 && shownList.size() < totalCount
				&& !loading) {
			loading = true;
			footView.setVisibility(View.VISIBLE);
			new DataLoadThread().start();
		}
		DownloadItemHolder viewHolder;
		// Views are recycled through the holder in the tag; the row click listener is attached
		// once per inflated view and reads the holder's current position, so a reused view opens
		// the app it now shows.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.main_download_list_item, null);
			viewHolder = new DownloadItemHolder();
			viewHolder.imageIcon = (Imageview_scale) convertView
					.findViewById(R.id.main_download_list_item_icon);
			viewHolder.typeText = (TextView) convertView
					.findViewById(R.id.main_download_list_item_type);
			viewHolder.nameText = (TextView) convertView
					.findViewById(R.id.main_download_list_item_name);
			viewHolder.sizeText = (TextView) convertView
					.findViewById(R.id.main_download_list_item_size);
			viewHolder.countText = (TextView) convertView
					.findViewById(R.id.main_download_list_item_count);
			viewHolder.actionButton = (Button_move) convertView
					.findViewById(R.id.main_download_list_item_button);
			viewHolder.progressBar = (ProgressBar) convertView
					.findViewById(R.id.main_download_list_item_progress);
			viewHolder.buttonText = (TextView) convertView
					.findViewById(R.id.main_download_list_item_buttontext);
			convertView.setTag(viewHolder);
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					DownloadItemHolder tagHolder = (DownloadItemHolder) v
							.getTag();
					// 记录到文件中
					FileRemember.Remember(context, new clickRemember(tagHolder.position,sourceTag,"整行"));
					if (tagHolder != null) {
						FBSSoftInfo info = shownList.get(tagHolder.position);
						if (info != null) {
							try {
								UI_AppInfo.show(context, info, fragmentArg, listKey);
							} catch (Exception e) {
								Log.d("zzz", e.toString());
							}
						}
					}
				}
			});
		} else {
			viewHolder = (DownloadItemHolder) convertView.getTag();
		}
		bindItem(position, viewHolder);
		return convertView;
	}
		
	/**
	 * 运用缓存涮数据
	 * 
	 * @param index
	 * @param viewHolder
	 */
	private void bindItem(int index, DownloadItemHolder viewHolder) {
		// Guards against an index past the end of shownList.
		if (shownList.size() <= index) {
			return;
		}
		// 将滑入这一项的位置存储起来
		FBSSoftInfo info = shownList.get(index);
		// Storing both the index and the holder lets later callbacks check
		// infoWithPosition.Position against holder.position: once the holder is rebound to another
		// app its position changes, and stale updates are skipped.
		FBSSoftInfoWithPosition infoWithPosition = softInfoMap.get(info.getSoftId());
		infoWithPosition.Position = index;
		infoWithPosition.ViewHolder = viewHolder;
		viewHolder.position = index;
		viewHolder.nameText.setText(info.getName());
		viewHolder.typeText.setText(info.getTree_name());
		viewHolder.sizeText.setText(info.getFileSize());
		// The button is reset to its default look first because a recycled holder carries the
		// previous row's state; a status not matched below keeps this default.
		viewHolder.buttonText.setTextSize(18);
		viewHolder.buttonText.setText("下载");
		viewHolder.buttonText.setTextColor(Color.WHITE);
		viewHolder.actionButton.setTag(info);
		viewHolder.actionButton.setBackgroundResource(R.drawable.button_click);
		viewHolder.actionButton.setClickable(true);
		// A new listener is made on every bind so it carries the current index and the icon view
		// of this row.
		viewHolder.actionButton.setOnClickListener(new OnclickListener_MoveImg(
				viewHolder.imageIcon, iconView, screenWidth, screenHeight,
				context, index, sourceTag,viewHolder.actionButton.getName()));
		viewHolder.countText
				.setText(new StringBuilder(String.valueOf(info
						.getDownloadCount())).append("次下载").toString());
		viewHolder.progressBar.setVisibility(View.INVISIBLE);
		// The tag gives the icon view its row index, and this adapter receives OnScaled when the
		// icon is scaled.
		viewHolder.imageIcon.setTag(index);
		// 如果本地存在图片，那么就从本地取，否则从网上取
		viewHolder.imageIcon.setImageResource(R.drawable.default_icon);
		viewHolder.imageIcon.setOnScaledListener(NewesrListviewAdapter_download.this);
		// Without a cached bitmap the online icon is requested, with the index passed so
		// onLoadingComplete can find the app; errors are ignored and the default icon remains.
		if (info.getDownLoad_icon() == null) {
			try {
				ImageLoader.getInstance().displayImage(info.getOnline_ICON(),viewHolder.imageIcon, imageOptions, this, index);
			} catch (Exception e) {
			}
		} else {
			// A cached bitmap is shown directly, and any pending load on this recycled view is
			// cancelled so it cannot overwrite the bitmap.
			ImageLoader.getInstance().CancelDisplay(viewHolder.imageIcon);
			viewHolder.imageIcon.setImageBitmap(info.getDownLoad_icon());
		}
		// Maps the task status to button text and background; only downloading and cancelled rows
		// show the progress bar, with the stored percent.
		int status = info.getStatus();
		if (status == TaskStatus.WAITTING_FOR_DOWNLOAD) {
			viewHolder.buttonText.setText("等待");
		} else if (status == TaskStatus.DOWNLOAD_FAIL) {
			viewHolder.buttonText.setText("重试");
			viewHolder.actionButton
					.setBackgroundResource(R.drawable.testbackground);
		} else if (status == TaskStatus.DOWNLOAD_SUCCESS) {
			viewHolder.buttonText.setText("安装");
			viewHolder.actionButton
					.setBackgroundResource(R.drawable.testbackground);
		} else if (status == TaskStatus.GETTINGDATA) {
			viewHolder.buttonText.setText("等待");
		} else if (status == TaskStatus.DOWNLOADING) {
			viewHolder.buttonText.setText(new StringBuilder(String.valueOf(info
					.getProgreePercent())).append("%").toString());
			int percent = info.getProgreePercent();
			viewHolder.progressBar.setProgress(percent);
			viewHolder.progressBar.setVisibility(View.VISIBLE);
		} else if (status == TaskStatus.NOT_DOWNLOAD) {
			// 设置为下载
			viewHolder.buttonText.setText("下载");
			viewHolder.actionButton
					.setBackgroundResource(R.drawable.testbackground);
		} else if (status == TaskStatus.NEED_UPDATE) {
			viewHolder.buttonText.setText("更新");
			viewHolder.actionButton
					.setBackgroundResource(R.drawable.testbackground);
		} else if (status == TaskStatus.INSTALL_SUC) {
			viewHolder.buttonText.setText("打开");
			viewHolder.buttonText.setTextColor(Color.parseColor("#656565"));
			viewHolder.actionButton.setBackgroundResource(R.color.button_background);
		} else if (status == TaskStatus.INSTALL_FAIL) {
			viewHolder.buttonText.setText("安装");
			viewHolder.actionButton
					.setBackgroundResource(R.drawable.testbackground);
		} else if (status == TaskStatus.DOWNLOAD_CANCEL) {
			viewHolder.buttonText.setText("继续");
			int percent = info.getProgreePercent();
			viewHolder.progressBar.setProgress(percent);
			viewHolder.progressBar.setVisibility(View.VISIBLE);
		} else if(status == TaskStatus.INSTALLING || status == TaskStatus.WATTING_FOR_INSTALL) {
			viewHolder.buttonText.setText("安装中");
			viewHolder.buttonText.setTextColor(Color.parseColor("#656565"));
			viewHolder.actionButton.setBackgroundResource(R.color.button_background);
		}
	}
	
	/**
	 * Sets the footer text and click state from current data; the footer is clickable only while
	 * it shows the failure text, so a tap retries, and the click starts a DataLoadThread unless a
	 * load is already running.
	 */
	public void Setfootview(View footView) {
		this.footView = footView;
		TextView tv = (TextView) this.footView.findViewById(R.id.foot_view_text);
		if(shownList.size()==this.totalCount) {
			tv.setText("以上是本页所有应用");
		}
		if (tv.getText().equals("加载失败，点击重新加载")) {
			this.footView.setClickable(true);
		} else {
			this.footView.setClickable(false);
		}
		this.footView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (loading == false) {
					((TextView) footView
							.findViewById(R.id.foot_view_text))
							.setText("加载中");
					loading = true;
		            new DataLoadThread().start();
				}
			}
		});
	}
	
	/**
	 * Fetches the next page off the UI thread, starting at softList.size(), and reports only
	 * success or failure; the handler reads the data back from onlineSoftList.
	 */
	private class DataLoadThread extends Thread {
		@Override
		public void run() {
			super.run();
			DataResult result;
			if(totalCount == -1) {
				result = onlineSoftList
						.getData(softList.size(), 20);
			} else {
				// The second argument is capped at totalCount: with 100 total and 40 loaded it is
				// 60; with 45 total and 40 loaded it is 45.
				int upLimit = (softList.size() + 20) > totalCount ? totalCount : shownList.size()+20;
				result = onlineSoftList
						.getData(softList.size(), upLimit);
			}
			Message msg = new Message();
			if (result.getIsSuc()) {
				msg.what = 1;
			} else {
				msg.what = 2;
			}
			// Views are never touched here; the handler applies the result on its own thread.
			handler.sendMessage(msg);
		}
	}
	
	/**
	 * 下载状态回调
	 */
    @Override
    public void OnDownloadCallback(FBSSoftInfo info, int status, int percent,
            int detail, String message) {
        // Apps not in this list have no map entry and are ignored.
        FBSSoftInfoWithPosition infoWithPosition = softInfoMap.get(info.getSoftId());
        if(infoWithPosition == null) {
            return;
        }
        DownloadItemHolder infoHolder = (DownloadItemHolder) infoWithPosition.ViewHolder;
        // Skips apps never drawn or whose holder now shows another row.
        if(infoHolder == null || infoWithPosition.Position != infoHolder.position) {
            return;
        }
        // White is restored first because only the installed and installing states turn the text
        // grey.
        infoHolder.buttonText.setTextColor(Color.WHITE);
        if(status == TaskStatus.WAITTING_FOR_DOWNLOAD){
            infoHolder.actionButton.setBackgroundResource(R.drawable.button_click);
            infoHolder.buttonText.setText("等待");
        }else if(status == TaskStatus.DOWNLOAD_FAIL){
            infoHolder.buttonText.setText("重试");
            infoHolder.actionButton.setBackgroundResource(R.drawable.testbackground);
            infoHolder.progressBar.setVisibility(View.INVISIBLE);
        }else if(status == TaskStatus.DOWNLOAD_SUCCESS){
            infoHolder.buttonText.setText("安装");
            infoHolder.progressBar.setVisibility(View.INVISIBLE);
            infoHolder.actionButton.setBackgroundResource(R.drawable.testbackground);
        }else if(status == TaskStatus.GETTINGDATA){
            infoHolder.actionButton.setBackgroundResource(R.drawable.button_click);
            infoHolder.buttonText.setText("等待");
        }else if(status == TaskStatus.DOWNLOADING){
            infoHolder.buttonText.setText(new StringBuilder(String.valueOf(percent)).append("%").toString());
            infoHolder.actionButton.setBackgroundResource(R.drawable.button_click);
            infoHolder.progressBar.setProgress(percent);
            infoHolder.progressBar.setVisibility(View.VISIBLE);
        }else if(status == TaskStatus.NOT_DOWNLOAD){
            // 设置为下载
            infoHolder.buttonText.setText("下载");
            infoHolder.actionButton.setBackgroundResource(R.drawable.testbackground);
            infoHolder.progressBar.setVisibility(View.INVISIBLE);
        }else if(status == TaskStatus.INSTALL_SUC){
            infoHolder.buttonText.setText("打开");
            infoHolder.buttonText.setTextColor(Color.parseColor("#656565"));
            infoHolder.actionButton.setBackgroundResource(R.color.button_background);
            infoHolder.progressBar.setVisibility(View.INVISIBLE);
        }else if(status == TaskStatus.INSTALL_FAIL){
            infoHolder.buttonText.setText("安装");
            infoHolder.actionButton.setBackgroundResource(R.drawable.testbackground);
            infoHolder.progressBar.setVisibility(View.INVISIBLE);
        }else if(status == TaskStatus.DOWNLOAD_CANCEL){
            infoHolder.buttonText.setText("继续");
            infoHolder.progressBar.setVisibility(View.VISIBLE);
        }else if(status == TaskStatus.INSTALLING || status == TaskStatus.WATTING_FOR_INSTALL) {
            infoHolder.buttonText.setText("安装中");
            infoHolder.progressBar.setVisibility(View.INVISIBLE);
            infoHolder.buttonText.setTextColor(Color.parseColor("#656565"));
            infoHolder.actionButton.setBackgroundResource(R.color.button_background);
        }
        
    }
    
	/**
	 * 图片加载接口的实现
	 */
	@Override
	public void onLoadingStarted(String imageUri, View view) {
	}

	@Override
	public void onLoadingFailed(String imageUri, View view,
			FailReason failReason) {
	}

	@Override
	public void onLoadingComplete(String imageUri, View view,
			Bitmap loadedImage, int position) {
		// position is the index passed to displayImage in bindItem; the bitmap is kept on the app
		// only if that row is still bound to it, so a later bindItem shows it without the loader.
		FBSSoftInfo info = shownList.get(position);
		// 取出FBSInfoWithPosition
		FBSSoftInfoWithPosition infoWithPosition = softInfoMap.get(info
				.getSoftId());
		if(infoWithPosition==null) {
		    return;
		}
		// 如果在当前屏幕内则赋值
		DownloadItemHolder itemHolder = (DownloadItemHolder) infoWithPosition.ViewHolder;
		if(itemHolder==null || infoWithPosition.Position != itemHolder.position) {
		    return;
		}
		// 标识已经取过图片
		infoWithPosition.FbsSoftInfo.setDownLoad_icon(loadedImage);
	}

	@Override
	public void onLoadingCancelled(String imageUri, View view) {
	}
	
	/**
	 * A tap on a scaled icon opens the detail page like a row click, ignoring errors, and logs the
	 * click with the icon tag instead of the whole-row tag.
	 */
	@Override
	public void OnScaled(int index, String tag) {
		FBSSoftInfo info = shownList.get(index);
		if (info != null) {
			try {
				UI_AppInfo.show(context, info, fragmentArg, listKey);
			} catch (Exception e) {
			}
			// 记录到文件中
			FileRemember.Remember(context, new clickRemember(index,sourceTag,"图标"));
		}
	}
	
	private class DownloadItemHolder {
		Imageview_scale imageIcon;
		TextView typeText;
		TextView nameText;
		TextView sizeText;
		TextView countText;
		Button_move actionButton;
		TextView buttonText;
		ProgressBar progressBar;
		/**
		 * The shownList index last bound to this holder, compared against map entries by the
		 * callbacks.
		 */
		int position;
	}
}
