package com.cmcc.sso.service.core;

/**
 * Answers with ResultCallback's fields; adds no behaviour of its own.
 */
public class ValidCodeRegisterCallback extends ResultCallback {

	public ValidCodeRegisterCallback(BusinessThread thread) {
		super(thread);
	}
}
