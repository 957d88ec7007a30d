/*
 * Answers the command exactly as ResultCallback does, with no behaviour of its own.
 */
package com.cmcc.sso.service.core;

public class BusinessTypeCallback extends ResultCallback {

	public BusinessTypeCallback(BusinessThread thread) {
		super(thread);
	}
}
