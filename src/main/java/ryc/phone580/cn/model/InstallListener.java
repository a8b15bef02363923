/*
 * Callback reporting an app's install state, progress and message.
 */
package ryc.phone580.cn.model;

import ryc.phone580.cn.Data.FBSSoftInfo;

public interface InstallListener {

	void OnInstallCallback(FBSSoftInfo info, int state, int progress, String msg);

}
