package com.cmcc.sso.service.core;

/**
 * Answers with ResultCallback's fields; adds no behaviour of its own.
 */
public class RegisterCallback extends ResultCallback {

	public RegisterCallback(BusinessThread thread) {
		super(thread);
	}
}
