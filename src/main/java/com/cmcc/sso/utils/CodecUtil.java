/*
 * Wraps android.util.Base64 with NO_WRAP in both directions, so encoded strings contain no line
 * breaks.
 */
package com.cmcc.sso.utils;

import android.util.Base64;

/**
 * Base64 without line breaks.
 */
public final class CodecUtil {

	private CodecUtil() {
	}

	public static String encode(byte[] data) {
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}

	public static byte[] decode(String data) {
		return Base64.decode(data, Base64.NO_WRAP);
	}
}
