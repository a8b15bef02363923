package ryc.phone580.cn.tools;

import android.util.Log;

/**
 * Debug log of the app; a null message is logged as "null".
 */
public class Shell_Log {

	public static void d(String tag, String msg) {
		Log.d(tag, msg == null ? "null" : msg);
	}
}
