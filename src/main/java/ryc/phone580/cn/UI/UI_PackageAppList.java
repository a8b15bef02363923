package ryc.phone580.cn.UI;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;

import java.util.ArrayList;
import java.util.List;

import ryc.phone580.cn.R;
import ryc.phone580.cn.Adapter.NetPackageAppAdapter;
import ryc.phone580.cn.Data.FBSPackage;
import ryc.phone580.cn.Data.FBSSoftInfo;
import ryc.phone580.cn.Data.SelectApp;
import ryc.phone580.cn.Fragment.AppListFragment;
import ryc.phone580.cn.MyThread.GetNetInfoThread;
import ryc.phone580.cn.UIInterface.OnGetNetInfoListener;
import ryc.phone580.cn.model.CrashHandler;
import ryc.phone580.cn.model.DownloadTaskManager;
import ryc.phone580.cn.model.OnlinePackageList;
import ryc.phone580.cn.model.OnlineSoftList;

/**
 * Apps of one package (topic) of the package list, the one at the "position" extra (the first when
 * it is missing), each with its download button; a row opens UI_AppInfo, which returns here.
 */
public class UI_PackageAppList extends SherlockActivity implements OnGetNetInfoListener {
	TextView titleView;
	ListView listView;
	ImageView moveIcon;
	NetPackageAppAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setupActionBar();
		setContentView(R.layout.main_fragment);
		listView = (ListView) findViewById(R.id.main_listview);
		moveIcon = (ImageView) findViewById(R.id.move_icon);
		CrashHandler.getInstance().setCurrentActivity(this);
		new GetNetInfoThread(this, this).execute(AppListFragment.TYPE_TOPIC);
	}

	private void showPackage(FBSPackage fbsPackage) {
		titleView.setText(fbsPackage.getName());
		List<SelectApp> apps = new ArrayList<SelectApp>();
		if (fbsPackage.getSoftList() != null) {
			for (FBSSoftInfo info : fbsPackage.getSoftList()) {
				apps.add(new SelectApp(info));
			}
		}
		adapter = new NetPackageAppAdapter(apps, this, moveIcon);
		listView.setAdapter(adapter);
	}

	@Override
	public void OnPostPackage(OnlinePackageList result, boolean isSuccess) {
		int position = getIntent().getIntExtra("position", 0);
		if (isSuccess && result.getPackageList().size() > position) {
			showPackage(result.getPackageList().get(position));
		} else {
			Toast.makeText(this, "加载失败", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void OnPostApp(OnlineSoftList result, boolean isSuccess) {
		Toast.makeText(this, "加载失败", Toast.LENGTH_SHORT).show();
	}

	private void setupActionBar() {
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
				finish();
			}
		});
		ImageView img = (ImageView) actionBar.getCustomView().findViewById(R.id.action_bar_item3_img2);
		img.setImageResource(R.drawable.fbs_icon);
		titleView = (TextView) actionBar.getCustomView().findViewById(R.id.action_bar_item3_text);
		titleView.setText("专题");
	}

	@Override
	protected void onDestroy() {
		// The adapter registers itself for download callbacks and never removes itself.
		if (adapter != null)
			DownloadTaskManager.getInstance().removeListenner(adapter);
		CrashHandler.getInstance().setCurrentActivity(null);
		super.onDestroy();
	}
}
