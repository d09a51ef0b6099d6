/*
 * Typed, one-call reads and writes of single keys in a named, app-private SharedPreferences file.
 * Each call looks the file up again by name, so callers share no state but the file itself.
 */
package com.sysavo.bubujingx.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 读写SharedPreferences中的设置
 */
public class PreferenceUtil {
	
	private static SharedPreferences getPreferences(Context context, String name) {
		return context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}
	
	public static int getValue(Context context, String name, String key, int defValue) {
		// Returns defValue when the key is absent; a key stored under another type makes getInt
		// throw ClassCastException.
		return getPreferences(context, name).getInt(key, defValue);
	}
	
	public static boolean getValue(Context context, String name, String key, boolean defValue) {
		return getPreferences(context, name).getBoolean(key, defValue);
	}
	
	public static String getValue(Context context, String name, String key, String defValue) {
		return getPreferences(context, name).getString(key, defValue);
	}
	
	public static void saveValue(Context context, String name, String key, int value) {
		// commit writes synchronously before returning; its boolean result is dropped, so a failed
		// write goes unreported.
		getPreferences(context, name).edit().putInt(key, value).commit();
	}
	
	public static void saveValue(Context context, String name, String key, boolean value) {
		getPreferences(context, name).edit().putBoolean(key, value).commit();
	}
	
	public static void saveValue(Context context, String name, String key, String value) {
		getPreferences(context, name).edit().putString(key, value).commit();
	}
}
