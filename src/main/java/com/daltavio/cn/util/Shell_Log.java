package com.daltavio.cn.util;

import android.util.Log;

/**
 * Debug log of the shell library.
 */
public class Shell_Log {

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}
}
