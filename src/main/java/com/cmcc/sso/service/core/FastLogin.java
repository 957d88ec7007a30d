/*
 * Looks up the command's appid through SsoUtils.queryAppInfo and passes the first two values, as
 * appid and issipapp, to PrefetchTokenRequester. It also passes a null username and a fresh nonce.
 * An app that is not found is answered 102299.
 */
package com.cmcc.sso.service.core;

import android.content.Context;

import com.cmcc.proxy.SsoUtils;

/**
 * Logs in afresh for the command's app, whatever users are cached.
 */
public class FastLogin {

	private final Context context;
	private final BusinessThread thread;

	public FastLogin(Context context, BusinessThread thread) {
		this.context = context;
		this.thread = thread;
	}

	public void startLogin() {
		String[] appinfo = SsoUtils.queryAppInfo(context, thread.getBundle().getString("appid"));
		if (appinfo == null) {
			thread.responder.sendResultCode(102299);
			return;
		}
		PrefetchTokenRequester requester = new PrefetchTokenRequester(context, thread);
		requester.requestToken(appinfo[0], appinfo[1], null, requester.generateNonce());
	}
}
