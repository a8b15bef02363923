package ryc.phone580.cn.UIListenner;

import android.app.Activity;
import android.view.View;

import ryc.phone580.cn.Data.FBSSoftInfo;
import ryc.phone580.cn.model.AppControls;
import ryc.phone580.cn.model.DownloadTaskManager;

/**
 * Update button of an app row; the button's tag is the row's FBSSoftInfo. By status it starts the
 * update download, stops it, installs the downloaded update or opens the app.
 */
public class OnclickListener_Updata implements View.OnClickListener {

	@Override
	public void onClick(View v) {
		FBSSoftInfo softInfo = (FBSSoftInfo) v.getTag();
		if (softInfo == null)
			return;
		int status = softInfo.getStatus();
		if (status == 3 || status == -3 || status == 2 || status == 12) {
			DownloadTaskManager.getInstance().addUpdateTask(softInfo);
		} else if (status == 4 || status == -2 || status == -1) {
			DownloadTaskManager.getInstance().Stop(softInfo);
		} else if (status == 8) {
			AppControls.Open(softInfo);
		} else if (status == 9 || status == 5) {
			AppControls.Install(softInfo, v.getContext() instanceof Activity ? (Activity) v.getContext() : null);
		}
	}
}
