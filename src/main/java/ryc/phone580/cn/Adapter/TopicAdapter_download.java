package ryc.phone580.cn.Adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.androidquery.AQuery;

import java.util.ArrayList;
import java.util.List;

import ryc.phone580.cn.Data.FBSPackage;
import ryc.phone580.cn.Data.FBSSoftInfo;
import ryc.phone580.cn.R;
import ryc.phone580.cn.UI.UI_PackageAppList;
import ryc.phone580.cn.model.DataResult;
import ryc.phone580.cn.model.DownloadTaskManager;
import ryc.phone580.cn.model.OnlinePackageList;
import ryc.phone580.cn.model.TaskStatus;

/**
 * Lists the recommended packages (topics), ten per page, and pages in more when the last row is
 * shown or the failed footer is tapped. A row opens the package's apps in UI_PackageAppList; its
 * button downloads every app of the package that is not downloaded, failed, paused or out of date.
 */
public class TopicAdapter_download extends BaseAdapter {
	Context context;
	OnlinePackageList onlinePackageList;
	List<FBSPackage> packageList = new ArrayList<FBSPackage>();
	int totalCount;
	View footView;
	AQuery aQuery;
	// 标识当前是否正在加载数据
	boolean loading = false;

	/**
	 * Built on the UI thread, so page results reach the list there. 1 means the page loaded, 2
	 * means it failed.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			loading = false;
			TextView tv = (TextView) footView.findViewById(R.id.foot_view_text);
			if (msg.what == 1) {
				setPackages(onlinePackageList.getPackageList());
				footView.setClickable(false);
				if (packageList.size() >= totalCount) {
					tv.setText("以上是本页所有应用");
					footView.setVisibility(View.VISIBLE);
				} else {
					tv.setText("加载中");
					footView.setVisibility(View.GONE);
				}
				notifyDataSetChanged();
			} else {
				// The footer accepts clicks only in the failed state, as a manual retry.
				footView.setClickable(true);
				tv.setText("加载失败，点击重新加载");
			}
		}
	};

	public TopicAdapter_download(OnlinePackageList onlinePackageList, Context context) {
		this.context = context;
		this.onlinePackageList = onlinePackageList;
		setPackages(onlinePackageList.getPackageList());
		totalCount = onlinePackageList.getTotal();
		aQuery = new AQuery(context);
	}

	private void setPackages(List<FBSPackage> packages) {
		packageList = new ArrayList<FBSPackage>(packages);
	}

	@Override
	public int getCount() {
		return packageList.size();
	}

	@Override
	public Object getItem(int position) {
		return packageList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// 滑到最后一项且还有未加载的数据时，显示底部视图并加载下一页
		if (position == packageList.size() - 1 && packageList.size() < totalCount && !loading && footView != null) {
			loading = true;
			footView.setVisibility(View.VISIBLE);
			new DataLoadThread().start();
		}
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.main_download_list_item, null);
			holder = new ViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.main_download_list_item_icon);
			holder.typeText = (TextView) convertView.findViewById(R.id.main_download_list_item_type);
			holder.nameText = (TextView) convertView.findViewById(R.id.main_download_list_item_name);
			holder.sizeText = (TextView) convertView.findViewById(R.id.main_download_list_item_size);
			holder.countText = (TextView) convertView.findViewById(R.id.main_download_list_item_count);
			holder.actionButton = convertView.findViewById(R.id.main_download_list_item_button);
			holder.buttonText = (TextView) convertView.findViewById(R.id.main_download_list_item_buttontext);
			((ProgressBar) convertView.findViewById(R.id.main_download_list_item_progress)).setVisibility(View.INVISIBLE);
			holder.actionButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 下载整个专题中未下载的应用
					FBSPackage fbsPackage = packageList.get((Integer) v.getTag());
					for (FBSSoftInfo info : fbsPackage.getSoftList()) {
						if (canDownload(info)) {
							DownloadTaskManager.getInstance().addTask(info);
						}
					}
					notifyDataSetChanged();
				}
			});
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, UI_PackageAppList.class);
					intent.putExtra("position", ((ViewHolder) v.getTag()).position);
					// context may be the application context
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				}
			});
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		FBSPackage fbsPackage = packageList.get(position);
		holder.position = position;
		holder.nameText.setText(fbsPackage.getName());
		holder.sizeText.setText(fbsPackage.getSize());
		holder.countText.setText(new StringBuilder(String.valueOf(fbsPackage.getDownloadCount())).append("次下载").toString());
		List<FBSSoftInfo> softs = fbsPackage.getSoftList();
		holder.typeText.setText("共" + (softs == null ? 0 : softs.size()) + "款应用");
		// Imageview_scale parses its tag on a click
		holder.icon.setTag(position);
		if (fbsPackage.getDownload_Icon() != null) {
			holder.icon.setImageBitmap(fbsPackage.getDownload_Icon());
		} else {
			aQuery.id(holder.icon).image(fbsPackage.getPackage_ICON_URL(), true, true, 0, R.drawable.default_icon);
		}
		boolean downloadable = false;
		for (int i = 0; softs != null && i < softs.size(); i++) {
			downloadable |= canDownload(softs.get(i));
		}
		holder.actionButton.setTag(position);
		holder.actionButton.setClickable(downloadable);
		if (downloadable) {
			holder.buttonText.setText("下载");
			holder.buttonText.setTextColor(Color.WHITE);
			holder.actionButton.setBackgroundResource(R.drawable.testbackground);
		} else {
			holder.buttonText.setText("已添加");
			holder.buttonText.setTextColor(Color.parseColor("#656565"));
			holder.actionButton.setBackgroundResource(R.color.button_background);
		}
		return convertView;
	}

	/**
	 * True for an app that is not downloaded, paused (DOWNLOAD_CANCEL), failed or out of date
	 * (NEED_UPDATE).
	 */
	private boolean canDownload(FBSSoftInfo info) {
		int status = info.getStatus();
		return status == TaskStatus.NOT_DOWNLOAD || status == TaskStatus.DOWNLOAD_CANCEL || status == TaskStatus.DOWNLOAD_FAIL || status == TaskStatus.NEED_UPDATE;
	}

	/**
	 * Call this before any page load finishes, since the handler writes to footView.
	 */
	public void Setfootview(View footView) {
		this.footView = footView;
		TextView tv = (TextView) footView.findViewById(R.id.foot_view_text);
		if (packageList.size() >= totalCount) {
			tv.setText("以上是本页所有应用");
		}
		footView.setClickable(false);
		footView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!loading) {
					((TextView) v.findViewById(R.id.foot_view_text)).setText("加载中");
					loading = true;
					new DataLoadThread().start();
				}
			}
		});
	}

	/**
	 * Fetches the next ten packages on a background thread and reports through the handler.
	 */
	private class DataLoadThread extends Thread {
		@Override
		public void run() {
			int start = packageList.size();
			DataResult result = onlinePackageList.getData(start, start + 9);
			handler.sendEmptyMessage(result.getIsSuc() ? 1 : 2);
		}
	}

	public static class ViewHolder {
		ImageView icon;
		TextView typeText;
		TextView nameText;
		TextView sizeText;
		TextView countText;
		View actionButton;
		TextView buttonText;
		int position;
	}
}
