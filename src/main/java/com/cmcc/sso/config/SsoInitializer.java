package com.cmcc.sso.config;

import android.content.Context;

import com.cmcc.sso.core.LegacyCache;
import com.cmcc.sso.utils.Logger;
import com.cmcc.sso.utils.PrefsUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Prepares the stored state once: migrates the older cache and loads the app registry
 * (sso_apps.properties, one appid=type a line) into PrefsUtil as "appid,type".
 */
public final class SsoInitializer {

	private static final String MARKER = "sso_initialized";

	private SsoInitializer() {
	}

	public static void ensureInitialized(Context context) {
		// The logger context is set on every call, before the marker check.
		Logger.setContext(context);
		// The marker makes the migration and the registry load run only once per app data.
		if (PrefsUtil.getString(context, MARKER, null) != null) {
			return;
		}
		LegacyCache.migrate(context);
		Properties apps = new Properties();
		try (InputStream in = SsoInitializer.class.getResourceAsStream("/sso_apps.properties")) {
			apps.load(in);
		} catch (IOException | NullPointerException e) {
			Logger.error("app registry not readable: " + e);
		}
		for (String appid : apps.stringPropertyNames()) {
			// The value is stored trimmed behind its appid, so "foo= 2" is stored under foo as
			// "foo,2".
			PrefsUtil.putString(context, appid, appid + "," + apps.getProperty(appid).trim());
		}
		PrefsUtil.putString(context, MARKER, "1");
	}
}
