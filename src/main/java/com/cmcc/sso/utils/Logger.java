package com.cmcc.sso.utils;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Logs through android.util.Log under one tag and keeps the lines since the last flush, which
 * flushLog appends to sso.log in the files dir of the context that SsoInitializer hands over.
 */
public final class Logger {

	private static final String TAG = "CMCCSSO";
	private static final StringBuilder buffer = new StringBuilder();
	private static boolean logEnabled = true;
	private static Context context;

	private Logger() {
	}

	public static void setContext(Context ctx) {
		context = ctx;
	}

	public static boolean isLogEnabled() {
		return logEnabled;
	}

	public static void verbose(String msg) {
		log(Log.VERBOSE, "V", msg);
	}

	public static void debug(String msg) {
		log(Log.DEBUG, "D", msg);
	}

	public static void debug(String tag, String msg) {
		log(Log.DEBUG, "D", tag + ": " + msg);
	}

	public static void info(String msg) {
		log(Log.INFO, "I", msg);
	}

	public static void warn(String msg) {
		log(Log.WARN, "W", msg);
	}

	public static void error(String msg) {
		log(Log.ERROR, "E", msg);
	}

	private static void log(int priority, String level, String msg) {
		if (!logEnabled) {
			return;
		}
		// String.valueOf keeps a null msg from reaching Log.println; the buffer appends "null"
		// too.
		Log.println(priority, TAG, String.valueOf(msg));
		// The buffer grows until flushLog; lines logged before a context is set stay buffered.
		synchronized (buffer) {
			buffer.append(level).append(' ').append(msg).append('\n');
		}
	}

	/**
	 * Appends the buffered lines to sso.log and empties the buffer.
	 */
	public static void flushLog() {
		// Without a context nothing is written and the buffer is kept.
		if (context == null) {
			return;
		}
		synchronized (buffer) {
			try (FileWriter writer = new FileWriter(new File(context.getFilesDir(), "sso.log"), true)) {
				writer.write(buffer.toString());
				// Cleared only after a successful write, so a failed flush keeps the lines for the
				// next one.
				buffer.setLength(0);
			} catch (IOException e) {
				Log.w(TAG, "flush log failed", e);
			}
		}
	}
}
