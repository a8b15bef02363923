package ryc.phone580.cn.Adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;

import ryc.phone580.cn.Data.RYCAPPInfo;
import ryc.phone580.cn.R;

/**
 * Installed apps with an uninstall button each. The button only asks the system to uninstall;
 * the row goes when UninstallFragment receives the package-removed broadcast.
 */
public class UninstallAdapter extends BaseAdapter {

	private ArrayList<RYCAPPInfo> appList;
	private Context context;

	public UninstallAdapter(ArrayList<RYCAPPInfo> appList, Context context) {
		this.appList = appList;
		this.context = context;
	}

	@Override
	public int getCount() {
		return appList.size();
	}

	@Override
	public Object getItem(int position) {
		return appList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		UninstallItemHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.main_download_list_item, null);
			holder = new UninstallItemHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.main_download_list_item_icon);
			holder.versionText = (TextView) convertView.findViewById(R.id.main_download_list_item_type);
			holder.nameText = (TextView) convertView.findViewById(R.id.main_download_list_item_name);
			holder.sizeText = (TextView) convertView.findViewById(R.id.main_download_list_item_size);
			holder.button = convertView.findViewById(R.id.main_download_list_item_button);
			holder.buttonText = (TextView) convertView.findViewById(R.id.main_download_list_item_buttontext);
			convertView.findViewById(R.id.main_download_list_item_count).setVisibility(View.GONE);
			((ProgressBar) convertView.findViewById(R.id.main_download_list_item_progress)).setVisibility(View.INVISIBLE);
			holder.buttonText.setText("卸载");
			holder.button.setBackgroundResource(R.drawable.testbackground);
			holder.button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 调用系统卸载界面
					RYCAPPInfo app = appList.get((Integer) v.getTag());
					Intent intent = new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + app.packageName));
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				}
			});
			convertView.setTag(holder);
		} else {
			holder = (UninstallItemHolder) convertView.getTag();
		}
		RYCAPPInfo app = appList.get(position);
		holder.icon.setImageDrawable(app.appIcon);
		// Imageview_scale parses its tag on a click
		holder.icon.setTag(position);
		holder.button.setTag(position);
		holder.nameText.setText(app.appName);
		holder.versionText.setText("版本：" + app.versionName);
		holder.sizeText.setText(app.appSize);
		return convertView;
	}

	private class UninstallItemHolder {
		ImageView icon;
		TextView nameText;
		TextView versionText;
		TextView sizeText;
		View button;
		TextView buttonText;
	}
}
