package com.cmcc.sso.service.core;

/**
 * Answers with ResultCallback's fields; adds no behaviour of its own.
 */
public class SmsCodeCallback extends ResultCallback {

	public SmsCodeCallback(BusinessThread thread) {
		super(thread);
	}
}
