package com.zenbevio.secure.customize.tc58.download;

public class StringChecks {

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}
}
