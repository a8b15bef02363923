package com.zenbevio.secure.customize.tc58.download;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON helpers of the kit. Beans are written with snake_case keys (retCode -> ret_code), the
 * names of their accessors.
 */
public class JsonHelper {

	private static final Gson GSON = new GsonBuilder()
			.setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();

	/** Returns null when the text is not a JSON object. */
	public static JSONObject parse(String json) {
		if (json == null) {
			return null;
		}
		try {
			return new JSONObject(json);
		} catch (JSONException e) {
			return null;
		}
	}

	/** Returns null for a null object or a missing key. */
	public static String getString(JSONObject json, String key) {
		if (json == null || !json.has(key) || json.isNull(key)) {
			return null;
		}
		return json.optString(key);
	}

	public static String toJson(Object bean) {
		return GSON.toJson(bean);
	}
}
