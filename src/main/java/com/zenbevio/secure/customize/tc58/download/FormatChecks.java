package com.zenbevio.secure.customize.tc58.download;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Format checks of the merchant's pay request.
 */
public class FormatChecks {

	private static final Pattern DATE_TIME = Pattern.compile("\\d{14}");
	private static final Pattern MOBILE = Pattern.compile("1\\d{10}");

	/** An order time in the form yyyyMMddHHmmss that names a real date and time. */
	public static boolean isDateTime(String s) {
		if (s == null || !DATE_TIME.matcher(s).matches()) {
			return false;
		}
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
		format.setLenient(false);
		try {
			format.parse(s);
			return true;
		} catch (ParseException e) {
			return false;
		}
	}

	/** A mainland mobile number: 11 digits starting with 1. */
	public static boolean isPhoneNumber(String s) {
		return s != null && MOBILE.matcher(s).matches();
	}
}
