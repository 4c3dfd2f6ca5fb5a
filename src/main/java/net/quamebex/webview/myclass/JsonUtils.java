/*
 * Reads single values or all top-level entries from a JSON object string, returning an empty
 * string, zero, false or an empty map whenever parsing or the lookup throws a JSONException.
 */
package net.quamebex.webview.myclass;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {

	public static String toString(String json, String key) {
		String ret = "";
		try {
			ret = new JSONObject(json).getString(key);
		} catch (JSONException e) {
		}
		return ret;
	}

	public static int toInt(String json, String key) {
		int ret = 0;
		try {
			ret = new JSONObject(json).getInt(key);
		} catch (JSONException e) {
		}
		return ret;
	}

	public static boolean toBoolean(String json, String key) {
		boolean ret = false;
		try {
			ret = new JSONObject(json).getBoolean(key);
		} catch (JSONException e) {
		}
		return ret;
	}

	public static HashMap<String,String> toHashMap(String json) {
		HashMap<String,String> ret = new HashMap<String,String>();
		try {
			JSONObject jsonObject = new JSONObject(json);
			Iterator<String> iterator = jsonObject.keys();
			while(iterator.hasNext()) {
				String key = iterator.next();
				// Concatenating with an empty string turns numbers, booleans, nested objects and
				// arrays into their text form, so nested JSON is stored as a string.
				String value = "" + jsonObject.get(key);
				ret.put(key,value);
			}
		} catch (JSONException e) {
		}
		return ret;
	}

}
