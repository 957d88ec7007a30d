package com.cmcc.sso.service.core;

import android.content.Context;

import com.cmcc.proxy.SsoUtils;
import com.cmcc.sso.auth.AuthHelper;
import com.cmcc.sso.auth.DataSmsAuth;
import com.cmcc.sso.utils.AuthType;
import com.cmcc.sso.utils.PrefsUtil;

import org.json.JSONObject;

/**
 * Finishes a data-SMS login that was cut short: asks the server for the result of its messageId
 * and stores a successful login, then empties the pending authn cache.
 */
public class AuthnCacheTask implements Runnable {

	private final BusinessThread thread;
	private final String messageId;
	private final String username;
	private final String appid;
	private final String traceid;

	public AuthnCacheTask(BusinessThread thread, String messageId, String username, String appid, String traceid) {
		this.thread = thread;
		this.messageId = messageId;
		this.username = username;
		this.appid = appid;
		this.traceid = traceid;
	}

	@Override
	public void run() {
		Context context = thread.responder.context;
		try {
			int dataSim = SsoUtils.getDataSimIndex(context);
			// The data SIM is both asked with and the slot the stored login is bound to.
			JSONObject answer = new DataSmsAuth(context, null, appid, traceid).requestResult(messageId, dataSim);
			if (answer.optInt("resultCode") == 102000) {
				// A username of "-" is passed as null, so the stored name falls back to msisdn or
				// email.
				AuthCallback.storeLogin(context, answer, "-".equals(username) ? null : username, "datasms",
						AuthType.SSO_AUTH_TYPE_NUM_HS, dataSim);
			}
		} finally {
			// Runs even when the request or storage throws: the pending cache is emptied and the
			// thread stops waiting.
			PrefsUtil.putString(context, AuthHelper.AUTHN_CACHE, "");
			thread.waitingOtherProcess = false;
		}
	}
}
