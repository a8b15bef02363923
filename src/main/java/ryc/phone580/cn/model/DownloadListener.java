/*
 * Callback for one software entry's download, passing status, progress, error code and message.
 */
package ryc.phone580.cn.model;

import ryc.phone580.cn.Data.FBSSoftInfo;

public interface DownloadListener {
	public void OnDownloadCallback(FBSSoftInfo softInfo, int status, int progress, int errorCode, String msg);
}
