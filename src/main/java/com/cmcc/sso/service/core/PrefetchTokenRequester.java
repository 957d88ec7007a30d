/*
 * Resolves a channel from the stored auth channel and the command's logintype, then runs that
 * channel's request. The answer goes to an AuthCallback tagged with the matching loginType and
 * AuthType. For GBA, the proxy's GBA step runs first, then a POST carries its btid and the nonce.
 * If no channel applies, a cached token bundle is sent when the command has one, else 102201.
 */
package com.cmcc.sso.service.core;

import android.content.Context;
import android.os.Bundle;

import com.cmcc.proxy.ProxyCallback;
import com.cmcc.proxy.SsoUtils;
import com.cmcc.sso.auth.AuthHelper;
import com.cmcc.sso.auth.DataSmsAuth;
import com.cmcc.sso.auth.WapAuth;
import com.cmcc.sso.auth.WapInWifiAuth;
import com.cmcc.sso.service.SimpleQuickHttpRequest;
import com.cmcc.sso.utils.AuthType;

import java.util.UUID;

/**
 * Logs in afresh through the best channel that the device and the command's logintype allow,
 * and answers the command with the new token.
 */
public class PrefetchTokenRequester {

	private final Context context;
	private final BusinessThread thread;

	public PrefetchTokenRequester(Context context, BusinessThread thread) {
		this.context = context;
		this.thread = thread;
	}

	/**
	 * A random UUID string, which only the GBA branch puts into its request body.
	 */
	public String generateNonce() {
		return UUID.randomUUID().toString();
	}

	public void requestToken(final String appid, final String issipapp, final String username, final String nonce) {
		final Bundle bundle = thread.getBundle();
		final String traceid = bundle.getString("traceid");
		String appkey = bundle.getString("appkey");
		String channel = AuthHelper.resolveLoginChannel(context, AuthHelper.getAuthChannel(context),
				bundle.getString("logintype"));
		int dataSim = SsoUtils.getDataSimIndex(context);
		if ("gba".equals(channel)) {
			new SsoUtils().startGbaAuth(context, new ProxyCallback() {
				@Override
				public void onResult(Bundle result) {
					if (!result.getBoolean("success")) {
						// The retry resolves the channel again after disableGba. If the channel
						// still came out as gba, a further failure would recurse once more.
						AuthHelper.disableGba();
						requestToken(appid, issipapp, username, nonce);
						return;
					}
					SimpleQuickHttpRequest gba = new SimpleQuickHttpRequest(context, SsoUtils.getAuthRequestUrl(),
							appid, traceid) {
						{
							put("authType", "GBA");
							put("btid", result.getString("btid"));
							put("nonce", nonce);
						}
					};
					gba.request(new AuthCallback(context, appid, issipapp, username, "gba", thread,
							AuthType.SSO_AUTH_TYPE_NUM_GBA));
				}
			}, false);
		} else if ("wap".equals(channel)) {
			new WapAuth(context, issipapp, appid, appkey, dataSim, traceid).request(
					new AuthCallback(context, appid, issipapp, username, "wap", thread, AuthType.SSO_AUTH_TYPE_NUM_WAP));
		} else if ("wapInWifi".equals(channel)) {
			// wap and wapInWifi both store the login as SSO_AUTH_TYPE_NUM_WAP; only their
			// loginType tag differs.
			new WapInWifiAuth(context, issipapp, appid, appkey, dataSim, traceid).request(
					new AuthCallback(context, appid, issipapp, username, "wapInWifi", thread,
							AuthType.SSO_AUTH_TYPE_NUM_WAP));
		} else if ("datasms".equals(channel)) {
			new DataSmsAuth(context, issipapp, appid, traceid).request(
					new AuthCallback(context, appid, issipapp, username, "datasms", thread, AuthType.SSO_AUTH_TYPE_NUM_HS),
					dataSim);
		} else if (bundle.containsKey("cacheTokenBundle")) {
			thread.responder.sendBundle(bundle.getBundle("cacheTokenBundle"));
		} else {
			thread.responder.sendResultCode(102201);
		}
	}
}
