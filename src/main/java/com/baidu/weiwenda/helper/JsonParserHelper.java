/*
 * Null-tolerant accessors over org.json objects for parsing server replies. getRootJSONObject
 * parses a string and insists on an "errNo" field, and parseErrorCode reads that field from it.
 * The typed getters return a default instead of throwing when the object, key or field is missing
 * or of the wrong type: an empty string, a space, 0, false or null, each time logging the key that
 * failed.
 */
package com.baidu.weiwenda.helper;

import com.baidu.sapi.utils.Utils;
import com.baidu.weiwenda.utils.LogUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonParserHelper {

	/**
	 * Throws for input rejected by Utils.isVoid or when "errNo" is absent; malformed text throws
	 * from the JSONObject constructor itself.
	 */
	public static JSONObject getRootJSONObject(String jsonStr) throws JSONException {
		if (Utils.isVoid(jsonStr))
			throw new JSONException("Json String is null!");
		
		JSONObject obj = new JSONObject(jsonStr);
		LogUtil.d("JSONParser","test:");
		if ((obj == null) || !obj.has("errNo")) {
			log("errNo");
			throw new JSONException("Json Object of ActivateJsonParser has no ErroNo!");
		}
		
		return obj;
	}
	
	public static int parseErrorCode(String jsonStr) throws JSONException {
		JSONObject obj = getRootJSONObject(jsonStr);
		// The root check proves "errNo" exists, but a non-numeric value still yields 0 here.
		return getInt(obj, "errNo");
	}
	
	public static String getString(JSONObject obj, String param) {
		String ret = "";
		if ((obj != null) && !Utils.isVoid(param)) {
			try {
				ret = obj.getString(param);
			} catch (JSONException e) {
				log(param);
			}
		}
		
		return ret;
	}

	/**
	 * Returns the value upper-cased only when it trims to exactly one character, e.g. " a " gives
	 * 'A'; "ab", blanks or missing keys give ' '.
	 */
	public static char getChar(JSONObject obj, String param) {
		char ret = ' ';
		if ((obj != null) && !Utils.isVoid(param)) {
			String str = getString(obj, param).trim();
			if (!Utils.isVoid(str) && (str.length() == 1)) {
				ret = str.toUpperCase().charAt(0);
			}
		}
		
		return ret;
	}
	
	public static int getInt(JSONObject obj, String param) {
		int ret = 0;
		// Only null keys are skipped here, so an empty key is still looked up and logged when
		// absent.
		if ((obj != null) && (param != null)) {
			try {
				ret = obj.getInt(param);
			} catch (JSONException e) {
				log(param);
			}
		}
		
		return ret;
	}
	
	public static long getLong(JSONObject obj, String param) {
		long ret = 0;
		if ((obj != null) && !Utils.isVoid(param)) {
			try {
				ret = obj.getLong(param);
			} catch (JSONException e) {
				log(param);
			}
		}
		
		return ret;
	}
	
	public static int getArrayLength(JSONArray array) {
		return (array == null) ? 0 : array.length();
	}
	
	public static boolean getBoolean(JSONObject obj, String param) {
		boolean ret = false;
		if ((obj != null) && !Utils.isVoid(param)) {
			try {
				ret = obj.getBoolean(param);
			} catch (JSONException e) {
				log(param);
			}
		}
		
		return ret;
	}
	
	public static JSONObject getJSONObject(JSONObject obj, String param) {
		JSONObject ret = null;
		if ((obj != null) && !Utils.isVoid(param)) {
			try {
				ret = obj.getJSONObject(param);
			} catch (JSONException e) {
				log(param);
			}
		}
		
		return ret;
	}

	public static JSONArray getJSONArray(JSONObject obj, String param) {
		JSONArray ret = null;
		if ((obj != null) && !Utils.isVoid(param)) {
			try {
				ret = obj.getJSONArray(param);
			} catch (JSONException e) {
				log(param);
			}
		}
		
		return ret;
	}

	private static void log(String param) {
		LogUtil.e("JSONParser", "Parameter " + param + " does not exists!");
	}
	
}
