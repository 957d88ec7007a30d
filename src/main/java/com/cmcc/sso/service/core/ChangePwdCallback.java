/*
 * Replies just as ResultCallback does; it overrides nothing and adds no fields.
 */
package com.cmcc.sso.service.core;

public class ChangePwdCallback extends ResultCallback {

	public ChangePwdCallback(BusinessThread thread) {
		super(thread);
	}
}
