package com.cmcc.sso.service.core;

/**
 * Answers with ResultCallback's fields; adds no behaviour of its own.
 */
public class ValidCodeCallback extends ResultCallback {

	public ValidCodeCallback(BusinessThread thread) {
		super(thread);
	}
}
