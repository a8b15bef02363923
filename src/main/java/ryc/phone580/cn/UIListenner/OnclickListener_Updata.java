package ryc.phone580.cn.UIListenner;

import android.app.Activity;
import android.view.View;

import ryc.phone580.cn.Data.FBSSoftInfo;
import ryc.phone580.cn.model.AppControls;
import ryc.phone580.cn.model.DownloadTaskManager;
import ryc.phone580.cn.model.TaskStatus;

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
		if (status == TaskStatus.DOWNLOAD_FAIL || status == TaskStatus.NOT_DOWNLOAD
				|| status == TaskStatus.DOWNLOAD_CANCEL || status == TaskStatus.NEED_UPDATE) {
			DownloadTaskManager.getInstance().addUpdateTask(softInfo);
		} else if (status == TaskStatus.DOWNLOADING || status == TaskStatus.WAITTING_FOR_DOWNLOAD
				|| status == TaskStatus.GETTINGDATA) {
			DownloadTaskManager.getInstance().Stop(softInfo);
		} else if (status == TaskStatus.INSTALL_SUC) {
			AppControls.Open(softInfo);
		} else if (status == TaskStatus.INSTALL_FAIL || status == TaskStatus.DOWNLOAD_SUCCESS) {
			AppControls.Install(softInfo, v.getContext() instanceof Activity ? (Activity) v.getContext() : null);
		}
	}
}
