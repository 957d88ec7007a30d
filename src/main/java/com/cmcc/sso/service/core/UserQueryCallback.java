package com.cmcc.sso.service.core;

/**
 * Answers with ResultCallback's fields; adds no behaviour of its own.
 */
public class UserQueryCallback extends ResultCallback {

	public UserQueryCallback(BusinessThread thread) {
		super(thread);
	}
}
