package com.cmcc.sso.service.core;

/**
 * Answers with ResultCallback's fields; adds no behaviour of its own.
 */
public class ResetPwdCallback extends ResultCallback {

	public ResetPwdCallback(BusinessThread thread) {
		super(thread);
	}
}
