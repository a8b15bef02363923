/*
 * Callback for a package download, passing its result, current and total lengths, and the local
 * file path.
 */
package ryc.phone580.cn.model;

import ryc.phone580.cn.Data.FBSPackage;

public interface DownloadPackageListener {
	public void OnDownloadPackageCallback(FBSPackage packageInfo, int actionResult, int currentLen, int totalLen, String fileLocalPath);
}
