/*
 * Null-tolerant readers over org.json. Every getter accepts a null object and falls back to 0, ""
 * or null, so parsing code can chain lookups on nested objects without checks. A failed parse of a
 * whole text is logged and becomes null.
 */
package com.evralix.qianghongbao.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads a key of a JSON object; a null object or a missing key gives 0, "" or null.
 */
public class JSONUtil {

	private static final String TAG = "[LM-"+JSONUtil.class.getSimpleName()+"]";

	public static int getInt(JSONObject obj, String key) {
		return obj == null ? 0 : obj.optInt(key, 0);
	}

	public static long getLong(JSONObject obj, String key) {
		return obj == null ? 0 : obj.optLong(key, 0);
	}

	public static double getDouble(JSONObject obj, String key) {
		return obj == null ? 0 : obj.optDouble(key, 0);
	}

	public static String getString(JSONObject obj, String key) {
		// isNull is checked first because optString turns a JSON null into the text "null"; here
		// it becomes "" instead.
		return (obj == null || obj.isNull(key)) ? "" : obj.optString(key, "");
	}

	public static JSONObject getJSON(JSONObject obj, String key) {
		return obj == null ? null : obj.optJSONObject(key);
	}

	public static JSONObject getJSON(String text) {
		try {
			return new JSONObject(text);
		} catch (Exception e) {
			L.e(TAG, "getJSON " + text, e);
			return null;
		}
	}

	public static JSONObject[] getJSONArray(JSONObject obj, String key) {
		// A missing key, or a value that is not an array, gives null rather than an empty array.
		// Elements that are not objects become null entries at their own index, so the length is
		// kept.
		JSONArray array = (obj == null ? null : obj.optJSONArray(key));
		if (array == null) {
			return null;
		}
		JSONObject[] result = new JSONObject[array.length()];
		for (int i = 0; i < array.length(); i++) {
			result[i] = array.optJSONObject(i);
		}
		return result;
	}
}
