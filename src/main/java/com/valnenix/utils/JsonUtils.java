/*
 * Turns org.json trees into plain Java collections. parseJsonArray and parseJson pass every
 * element through convert, which recurses into nested objects and arrays, so the result holds only
 * Lists, Maps and leaf values. Leaves such as strings, numbers and JSONObject.NULL are returned
 * unchanged.
 */
package com.valnenix.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON 转换为 List / Map（嵌套的对象和数组同样转换）
 */
public class JsonUtils {
	public static List parseJsonArray(JSONArray array) {
		// opt is used instead of get, so reading an element never throws.
		List list = new ArrayList();
		for (int i = 0; i < array.length(); i++)
			list.add(convert(array.opt(i)));
		return list;
	}

	public static Map<String, Object> parseJson(JSONObject obj) {
		Map<String, Object> map = new HashMap<String, Object>();
		// The result is a HashMap, so the key order of the JSON object is not preserved.
		Iterator it = obj.keys();
		while (it.hasNext()) {
			String key = (String) it.next();
			map.put(key, convert(obj.opt(key)));
		}
		return map;
	}

	/**
	 * Throws JSONException when the text is not a single JSON object.
	 */
	public static JSONObject getRow(String str) throws JSONException {
		return new JSONObject(str);
	}

	private static Object convert(Object value) {
		if (value instanceof JSONObject)
			return parseJson((JSONObject) value);
		if (value instanceof JSONArray)
			return parseJsonArray((JSONArray) value);
		return value;
	}
}
