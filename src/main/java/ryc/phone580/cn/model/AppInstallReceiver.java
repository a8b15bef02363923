/*
 * Passes package-added and package-removed broadcasts for packages SoftInfoFactory knows to
 * DownloadTaskManager. An added package's entry is marked INSTALL_SUC and reported with true. A
 * removed package is reported with false, and its status is left alone. Packages the factory
 * doesn't know are ignored.
 */
package ryc.phone580.cn.model;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ryc.phone580.cn.Data.FBSSoftInfo;

public class AppInstallReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED))
			{
				
				// For these actions the data URI is "package:<name>", so the scheme-specific part
				// is the package name.
				String packagename = intent.getData().getSchemeSpecificPart();
				
				FBSSoftInfo  softInfo = SoftInfoFactory.getSoftInfoByPackageName(packagename);
			
				if(softInfo != null)
				{
					
					softInfo.setStatus(TaskStatus.INSTALL_SUC);
					DownloadTaskManager.getInstance().OnAppInstallResult(softInfo, true);
				
				}
				
			}

			if(intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED))
			{
				
				String packagename = intent.getData().getSchemeSpecificPart();
				
				FBSSoftInfo softInfo = SoftInfoFactory.getSoftInfoByPackageName(packagename);
				
				if(softInfo != null)
				{
					DownloadTaskManager.getInstance().OnAppInstallResult(softInfo, false);
				}
				
			}
			
	}
}
