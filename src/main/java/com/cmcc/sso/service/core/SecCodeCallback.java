package com.cmcc.sso.service.core;

/**
 * Answers with ResultCallback's fields; adds no behaviour of its own.
 */
public class SecCodeCallback extends ResultCallback {

	public SecCodeCallback(BusinessThread thread) {
		super(thread);
	}
}
