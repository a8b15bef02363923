package ryc.phone580.cn.UI;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import ryc.phone580.cn.R;
import ryc.phone580.cn.Item.UpdateItem;
import ryc.phone580.cn.MyWidget.Button_scale;
import ryc.phone580.cn.UIInterface.ScaleButtonListener;
import ryc.phone580.cn.autoupgrade.AutoUpdate;

/**
 * Version check: asks the update server for a newer version, shows its notes and downloads it on
 * request (progress is shown in the notification bar).
 */
public class UI_Update extends Activity implements ScaleButtonListener {

	AutoUpdate autoUpdate;
	AutoUpdate.UpdateInfo updateInfo;
	View progressView;
	TextView newVersionText;
	UpdateItem increasedText;
	UpdateItem majorizationText;
	Button_scale updateButton;

	/**
	 * Gets the result of the check from the worker thread.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			showUpdateInfo();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_activity);
		setTitle("检测版本");
		progressView = findViewById(R.id.update_progress);
		TextView currentVersionText = (TextView) findViewById(R.id.update_current_version);
		newVersionText = (TextView) findViewById(R.id.update_new_version);
		increasedText = (UpdateItem) findViewById(R.id.update_increased);
		majorizationText = (UpdateItem) findViewById(R.id.update_majorization);
		updateButton = (Button_scale) findViewById(R.id.update_button);
		currentVersionText.setText("当前版本:" + AutoUpdate.LocalVersion);
		newVersionText.setText("正在检测新版本...");
		// UpdateItem formats its text on its first draw, so the notes stay hidden until they are set.
		increasedText.setVisibility(View.GONE);
		majorizationText.setVisibility(View.GONE);
		updateButton.setVisibility(View.GONE);
		updateButton.SetListener(this);
		progressView.setVisibility(View.VISIBLE);

		autoUpdate = new AutoUpdate(this);
		// GetNewVersionInfo blocks on the network.
		new Thread() {
			@Override
			public void run() {
				updateInfo = autoUpdate.GetNewVersionInfo();
				handler.sendEmptyMessage(0);
			}
		}.start();
	}

	private void showUpdateInfo() {
		progressView.setVisibility(View.GONE);
		if (!updateInfo.IsHasNewVersion) {
			// Increased holds the failure text when the server could not be reached.
			if (updateInfo.Increased != null && updateInfo.Increased.length() > 0)
				newVersionText.setText(updateInfo.Increased);
			else
				newVersionText.setText("已是最新版本");
			return;
		}
		newVersionText.setText("最新版本:" + updateInfo.NewVersion);
		if (updateInfo.Increased != null && updateInfo.Increased.length() > 0) {
			increasedText.SetText(updateInfo.Increased);
			increasedText.setVisibility(View.VISIBLE);
		}
		if (updateInfo.Majorization != null && updateInfo.Majorization.length() > 0) {
			majorizationText.SetText(updateInfo.Majorization);
			majorizationText.setVisibility(View.VISIBLE);
		}
		updateButton.setVisibility(View.VISIBLE);
	}

	/**
	 * The update button: starts the download of the new version, or its installer when it is
	 * already downloaded.
	 */
	@Override
	public void Onscaled(View view) {
		if (autoUpdate.DownLoad(null, updateInfo.NewVersion)) {
			Toast.makeText(this, "开始下载新版本", Toast.LENGTH_SHORT).show();
		}
		finish();
	}
}
