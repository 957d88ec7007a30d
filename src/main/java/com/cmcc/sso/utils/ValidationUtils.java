package com.cmcc.sso.utils;

public final class ValidationUtils {

	private ValidationUtils() {
	}

	/**
	 * An 11-digit mobile number starting with 1, or an e-mail address.
	 */
	public static boolean isValidUsername(String username) {
		// Example: "13800000001" passes; "23800000001" and "a@b" fail.
		return username != null
				&& (username.matches("1\\d{10}") || username.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"));
	}
}
