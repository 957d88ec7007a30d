package com.cmcc.sso.service.core;

import com.cmcc.sso.auth.AuthHelper;

import org.json.JSONObject;

/**
 * After a logout that the server accepted, the user's cache is cleared.
 */
public class CleanSsoCallback extends ResultCallback {

	private final String passid;

	public CleanSsoCallback(BusinessThread thread, String passid) {
		super(thread);
		this.passid = passid;
	}

	@Override
	public void onResult(JSONObject answer) {
		// The cache is kept when the server refused or failed; the client is answered either way.
		if (answer.optInt("resultCode") == 102000) {
			AuthHelper.clearUserCache(thread.responder.context, passid);
		}
		super.onResult(answer);
	}
}
