package com.cmcc.sso.utils;

/**
 * The authentication type of a login: GBA, WAP, data SMS (HS), SMS code (DUP) or password (UP).
 */
public enum AuthType {
	/**
	 * None of the five login kinds.
	 */
	SSO_AUTH_TYPE_NUM_NULL,
	SSO_AUTH_TYPE_NUM_GBA,
	SSO_AUTH_TYPE_NUM_WAP,
	SSO_AUTH_TYPE_NUM_HS,
	SSO_AUTH_TYPE_NUM_DUP,
	SSO_AUTH_TYPE_NUM_UP
}
