package ryc.phone580.cn.tools;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;

import java.io.File;

/**
 * Installs apk files, through the system installer or silently with "pm install".
 */
public class PackageUtils {

	private static final int INSTALL_SUCCEEDED = 1;
	private static final int INSTALL_FAILED_INVALID_URI = -3;
	private static final int INSTALL_FAILED_OTHER = -1000000;

	/**
	 * True when the device has an "su" binary.
	 */
	public static boolean isRoot() {
		return ShellUtils.findSu() != null;
	}

	public static boolean isSystemApplication(Context context) {
		if (context == null)
			return false;
		ApplicationInfo info = context.getApplicationInfo();
		return info != null && (info.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
	}

	/**
	 * Opens the system installer for the apk; false when the file is missing or empty.
	 */
	public static boolean installNormal(Context context, String filePath) {
		File file = filePath == null ? null : new File(filePath);
		if (file == null || !file.exists() || !file.isFile() || file.length() <= 0)
			return false;
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
		return true;
	}

	/**
	 * Installs the apk with "pm install -r", as root unless this is a system app. Returns
	 * INSTALL_SUCCEEDED (1) or a negative failure code.
	 */
	public static int installSilent(Context context, String filePath) {
		File file = filePath == null ? null : new File(filePath);
		if (file == null || !file.exists() || !file.isFile() || file.length() <= 0)
			return INSTALL_FAILED_INVALID_URI;
		String command = "LD_LIBRARY_PATH=/vendor/lib:/system/lib pm install -r "
				+ filePath.replace(" ", "\\ ");
		ShellUtils.CommandResult result = ShellUtils.execCommand(command, !isSystemApplication(context));
		if (result.successMsg != null && result.successMsg.contains("Success"))
			return INSTALL_SUCCEEDED;
		Shell_Log.d("PackageUtils", "installSilent " + filePath + ": " + result.errorMsg);
		return INSTALL_FAILED_OTHER;
	}
}
