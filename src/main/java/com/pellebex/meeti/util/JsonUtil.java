package com.pellebex.meeti.util;

import org.json.JSONException;
import org.json.JSONObject;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

public class JsonUtil {

	/**
	 * The value under key in the JSON object text, as org.json's getString gives it: nested arrays
	 * and objects come back as JSON text, JSON null as "null". Null if the text does not parse or
	 * the key is missing.
	 */
	public static String getJsonStr(String json, String key) {
		try {
			JSONObject jsonObject = new JSONObject(json);
			return jsonObject.getString(key);
		} catch (JSONException e) {
			return null;
		}
	}

	/**
	 * Maps the JSON object text onto a new instance of cls, field by field name. Null if the text
	 * does not parse.
	 */
	public static Object json2Object(String json, Class<?> cls) {
		try {
			return new Gson().fromJson(json, cls);
		} catch (JsonParseException e) {
			return null;
		}
	}
}
