/*
 * Every read and write opens the cmcc_sso file through prefs, and each write commits
 * synchronously. Numbers are stored through putString and parsed back by getLong.
 */
package com.cmcc.sso.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.cmcc.sso.auth.KeyObject;

/**
 * The service's one private preferences file. Every value is kept as a string, so a number
 * written with putLong reads back with getString or getStringWithTag as its decimal form.
 */
public final class PrefsUtil {

	private static final String NAME = "cmcc_sso";

	private PrefsUtil() {
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	public static String getString(Context context, String key, String defValue) {
		return prefs(context).getString(key, defValue);
	}

	public static void putString(Context context, String key, String value) {
		prefs(context).edit().putString(key, value).commit();
	}

	/**
	 * Returns the same stored string as getString with a null default.
	 */
	public static String getStringWithTag(Context context, String key, KeyObject keyObject) {
		return getString(context, key, null);
	}

	public static long getLong(Context context, String key, long defValue) {
		try {
			// A missing key yields null, which parseLong rejects with NumberFormatException. Both
			// missing and non-numeric values therefore return defValue.
			return Long.parseLong(getString(context, key, null));
		} catch (NumberFormatException e) {
			return defValue;
		}
	}

	public static void putLong(Context context, String key, long value) {
		putString(context, key, String.valueOf(value));
	}

	public static int getInt(Context context, String key, int defValue) {
		// The long is narrowed by a cast, so a stored value outside int range wraps; for example,
		// 4294967297 reads as 1.
		return (int) getLong(context, key, defValue);
	}

	public static void putInt(Context context, String key, int value) {
		putString(context, key, String.valueOf(value));
	}

	/**
	 * Clears only cmcc_sso, not the separate file that LegacyCache uses.
	 */
	public static void clearAll(Context context) {
		prefs(context).edit().clear().commit();
	}
}
