package ryc.phone580.cn.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.androidquery.AQuery;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ryc.phone580.cn.Data.FBSSoftInfo;
import ryc.phone580.cn.Data.FBSSoftInfoWithPosition;
import ryc.phone580.cn.Fragment.AppDetailFragment;
import ryc.phone580.cn.MyWidget.Button_move;
import ryc.phone580.cn.MyWidget.Imageview_scale;
import ryc.phone580.cn.R;
import ryc.phone580.cn.RYCMainActivity;
import ryc.phone580.cn.UIInterface.ScaleImageViewListener;
import ryc.phone580.cn.UIListenner.OnclickListener_MoveImg;
import ryc.phone580.cn.model.DownloadListener;
import ryc.phone580.cn.model.DownloadTaskManager;
import ryc.phone580.cn.model.TaskStatus;

/**
 * Installed apps that have a newer version on the server (NEED_UPDATE). The row button updates,
 * stops, installs or opens through OnclickListener_MoveImg; a row or icon tap opens the detail
 * page with fragmentTag as its parent. Download callbacks redraw the row still showing the app.
 */
public class SoftupdateAdapter extends BaseAdapter implements ScaleImageViewListener, DownloadListener {
	Context context;
	List<FBSSoftInfo> softList = new ArrayList<FBSSoftInfo>();
	/**
	 * Keyed by soft id: the row index and holder the app was last bound to.
	 */
	Map<String, FBSSoftInfoWithPosition> softInfoMap = new LinkedHashMap<String, FBSSoftInfoWithPosition>();
	ImageView moveIcon;
	String fragmentTag;
	AQuery aQuery;
	int screenWidth;
	int screenHeight;

	public SoftupdateAdapter(Context context, List<FBSSoftInfo> softList, ImageView moveIcon, String fragmentTag) {
		this.context = context;
		this.moveIcon = moveIcon;
		this.fragmentTag = fragmentTag;
		setUpdateList(softList);
		aQuery = new AQuery(context);
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		screenWidth = wm.getDefaultDisplay().getWidth();
		screenHeight = wm.getDefaultDisplay().getHeight();
		DownloadTaskManager.getInstance().addListenner(this);
	}

	/**
	 * Replaces the apps shown; the caller calls notifyDataSetChanged.
	 */
	public void setUpdateList(List<FBSSoftInfo> list) {
		softList = new ArrayList<FBSSoftInfo>(list);
		softInfoMap.clear();
		for (FBSSoftInfo info : softList) {
			softInfoMap.put(info.getSoftId(), new FBSSoftInfoWithPosition(info));
		}
	}

	@Override
	public int getCount() {
		return softList.size();
	}

	@Override
	public Object getItem(int position) {
		return softList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		UpdateItemHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.main_download_list_item, null);
			holder = new UpdateItemHolder();
			holder.imageIcon = (Imageview_scale) convertView.findViewById(R.id.main_download_list_item_icon);
			holder.typeText = (TextView) convertView.findViewById(R.id.main_download_list_item_type);
			holder.nameText = (TextView) convertView.findViewById(R.id.main_download_list_item_name);
			holder.sizeText = (TextView) convertView.findViewById(R.id.main_download_list_item_size);
			holder.countText = (TextView) convertView.findViewById(R.id.main_download_list_item_count);
			holder.actionButton = (Button_move) convertView.findViewById(R.id.main_download_list_item_button);
			holder.progressBar = (ProgressBar) convertView.findViewById(R.id.main_download_list_item_progress);
			holder.buttonText = (TextView) convertView.findViewById(R.id.main_download_list_item_buttontext);
			holder.imageIcon.setOnScaledListener(this);
			convertView.setTag(holder);
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showDetail(((UpdateItemHolder) v.getTag()).position);
				}
			});
		} else {
			holder = (UpdateItemHolder) convertView.getTag();
		}
		FBSSoftInfo info = softList.get(position);
		FBSSoftInfoWithPosition infoWithPosition = softInfoMap.get(info.getSoftId());
		infoWithPosition.Position = position;
		infoWithPosition.ViewHolder = holder;
		holder.position = position;
		holder.nameText.setText(info.getName());
		holder.typeText.setText(info.getTree_name());
		holder.sizeText.setText(info.getFileSize());
		holder.countText.setText(new StringBuilder(String.valueOf(info.getDownloadCount())).append("次下载").toString());
		holder.imageIcon.setTag(position);
		if (info.getDownLoad_icon() != null) {
			holder.imageIcon.setImageBitmap(info.getDownLoad_icon());
		} else {
			aQuery.id(holder.imageIcon).image(info.getOnline_ICON(), true, true, 0, R.drawable.default_icon);
		}
		holder.actionButton.setTag(info);
		holder.actionButton.setOnClickListener(new OnclickListener_MoveImg(holder.imageIcon, moveIcon,
				screenWidth, screenHeight, context, position, "应用更新", holder.actionButton.getName()));
		showStatus(holder, info.getStatus(), info.getProgreePercent());
		return convertView;
	}

	/**
	 * Draws the button and progress bar for a download status.
	 */
	private void showStatus(UpdateItemHolder holder, int status, int percent) {
		holder.buttonText.setTextColor(Color.WHITE);
		holder.actionButton.setBackgroundResource(R.drawable.testbackground);
		holder.progressBar.setVisibility(View.INVISIBLE);
		if (status == TaskStatus.WAITTING_FOR_DOWNLOAD || status == TaskStatus.GETTINGDATA) {
			holder.buttonText.setText("等待");
			holder.actionButton.setBackgroundResource(R.drawable.button_click);
		} else if (status == TaskStatus.DOWNLOADING) {
			holder.buttonText.setText(new StringBuilder(String.valueOf(percent)).append("%").toString());
			holder.actionButton.setBackgroundResource(R.drawable.button_click);
			holder.progressBar.setProgress(percent);
			holder.progressBar.setVisibility(View.VISIBLE);
		} else if (status == TaskStatus.DOWNLOAD_CANCEL) {
			holder.buttonText.setText("继续");
			holder.progressBar.setProgress(percent);
			holder.progressBar.setVisibility(View.VISIBLE);
		} else if (status == TaskStatus.DOWNLOAD_FAIL) {
			holder.buttonText.setText("重试");
		} else if (status == TaskStatus.DOWNLOAD_SUCCESS || status == TaskStatus.INSTALL_FAIL) {
			holder.buttonText.setText("安装");
		} else if (status == TaskStatus.WATTING_FOR_INSTALL || status == TaskStatus.INSTALLING) {
			holder.buttonText.setText("安装中");
			holder.buttonText.setTextColor(Color.parseColor("#656565"));
			holder.actionButton.setBackgroundResource(R.color.button_background);
		} else if (status == TaskStatus.INSTALL_SUC) {
			holder.buttonText.setText("打开");
			holder.buttonText.setTextColor(Color.parseColor("#656565"));
			holder.actionButton.setBackgroundResource(R.color.button_background);
		} else {
			holder.buttonText.setText("更新");
		}
	}

	private void showDetail(int index) {
		if (index >= softList.size()) {
			return;
		}
		try {
			AppDetailFragment fragm = (AppDetailFragment) ((RYCMainActivity) context)
					.showFullScreenFragment("AppDetailFragment", fragmentTag);
			fragm.setSoftInfo(softList.get(index), "");
		} catch (Exception e) {
		}
	}

	@Override
	public void OnScaled(int index, String widgetName) {
		showDetail(index);
	}

	@Override
	public void OnDownloadCallback(FBSSoftInfo info, int status, int percent, int detail, String message) {
		FBSSoftInfoWithPosition infoWithPosition = softInfoMap.get(info.getSoftId());
		if (infoWithPosition == null) {
			return;
		}
		UpdateItemHolder holder = (UpdateItemHolder) infoWithPosition.ViewHolder;
		// A recycled row that shows another app is left alone.
		if (holder == null || infoWithPosition.Position != holder.position) {
			return;
		}
		showStatus(holder, status, percent);
	}

	private class UpdateItemHolder {
		Imageview_scale imageIcon;
		TextView typeText;
		TextView nameText;
		TextView sizeText;
		TextView countText;
		Button_move actionButton;
		TextView buttonText;
		ProgressBar progressBar;
		int position;
	}
}
