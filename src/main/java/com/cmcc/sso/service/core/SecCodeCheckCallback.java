package com.cmcc.sso.service.core;

/**
 * Answers with ResultCallback's fields; adds no behaviour of its own.
 */
public class SecCodeCheckCallback extends ResultCallback {

	public SecCodeCheckCallback(BusinessThread thread) {
		super(thread);
	}
}
