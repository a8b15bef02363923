package ryc.phone580.cn.model;

import ryc.phone580.cn.Data.FBSSoftInfo;

public interface DownloadListener {
	public void OnDownloadCallback(FBSSoftInfo softinfo, int actionResult, int currentLen, int totalLen, String fileLocalPath);
}
