package com.cmcc.sso.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.cmcc.sso.utils.Logger;
import com.cmcc.sso.utils.PrefsUtil;

import java.util.Map;

/**
 * The store of older versions, a preferences file of its own. Its entries are copied into
 * PrefsUtil where PrefsUtil has none.
 */
public final class LegacyCache {

	private static final String NAME = "sso_legacy_cache";
	private static boolean migrated = false;

	private LegacyCache() {
	}

	public static boolean isMigrated() {
		return migrated;
	}

	/**
	 * Copies each legacy entry whose key PrefsUtil lacks, as its String.valueOf form. Existing
	 * PrefsUtil values are never overwritten, so a second run changes nothing.
	 */
	public static void migrate(Context context) {
		for (Map.Entry<String, ?> entry : store(context).getAll().entrySet()) {
			if (PrefsUtil.getString(context, entry.getKey(), null) == null) {
				PrefsUtil.putString(context, entry.getKey(), String.valueOf(entry.getValue()));
			}
		}
		// Held in memory only, so each new process reads false again.
		migrated = true;
		Logger.info("legacy cache migrated");
	}

	public static void clear(Context context) {
		store(context).edit().clear().commit();
	}

	private static SharedPreferences store(Context context) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}
}
