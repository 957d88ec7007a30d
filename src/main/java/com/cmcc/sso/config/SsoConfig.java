package com.cmcc.sso.config;

/**
 * Settings of the SSO service. The hosts point at the SSO server; they default to one local
 * address and are set by whoever starts the service.
 */
public final class SsoConfig {

	public static String sdkVersion = "1.0.0";

	public static String authHost = "http://localhost:8080";
	/**
	 * These copy authHost's value at class load. Setting authHost later does not move them.
	 */
	public static String defaultHost = authHost;
	public static String wapHost = authHost;
	public static String smsHost = authHost;
	public static String dupHost = authHost;
	public static String upHost = authHost;

	/** Numbers that take the data SMS of each operator. */
	public static String cmccSmsDestination = "1065840001";
	public static String cuccSmsDestination = "1065550001";
	public static String ctccSmsDestination = "1065900001";

	/** The intent action of the device's GBA service. */
	public static String gbaServiceAction = "com.cmcc.sso.action.GBA_SERVICE";

	/**
	 * All checks are on by default.
	 */
	public static boolean skipOperatorCheck = false;
	public static boolean skipSimCheck = false;
	public static boolean allowAll = false;

	private SsoConfig() {
	}
}
