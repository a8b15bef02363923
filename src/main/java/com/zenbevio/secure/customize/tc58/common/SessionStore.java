package com.zenbevio.secure.customize.tc58.common;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Process-wide, in-memory session state of the payment kit (per caller pid: the pending state,
 * the PayRequest, the result Handler and the client callback).
 */
public class SessionStore {

	private static Map<String, Object> sessionMap = Collections.synchronizedMap(new HashMap<String, Object>());

	public static Map<String, Object> getSessionMap() {
		return sessionMap;
	}

	public static void saveSessionMap(Map<String, Object> map) {
		sessionMap = map;
	}
}
