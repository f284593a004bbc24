/*
 * Reads and writes strings in one private preferences file named icar. put commits synchronously,
 * so it blocks until the value is written. getString returns def when the key is absent.
 */
package com.valnenix.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesUtils {
	private static final String NAME = "icar";

	private static SharedPreferences get(Context context) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	public static void put(Context context, String key, String value) {
		get(context).edit().putString(key, value).commit();
	}

	public static String getString(Context context, String key, String def) {
		return get(context).getString(key, def);
	}
}
