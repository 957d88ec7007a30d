/*
 * Turns the server's answer to a login or KS update into the command's reply. A failure sends the
 * command's cached token bundle if it has one, else the failure code. A success stores the login
 * through storeLogin, then fetches a token with the user's next sqn through TokenFetcher, and
 * sends the login fields through the thread's Responder. onResult reads updateKsRequest,
 * cacheTokenBundle, simno, traceid and password from thread.getBundle(), so it relies on the
 * command that built this callback still being the current one.
 */
package com.cmcc.sso.service.core;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.cmcc.proxy.SsoUtils;
import com.cmcc.sso.auth.AuthHelper;
import com.cmcc.sso.auth.KeyHandlerNative;
import com.cmcc.sso.service.SimpleQuickHttpRequest;
import com.cmcc.sso.utils.AuthType;

import org.json.JSONObject;

/**
 * Takes the server's answer to a login or KS update: stores the user and its session, then
 * gets the token for the app and answers the command.
 */
public class AuthCallback implements SimpleQuickHttpRequest.Callback {

	private final Context context;
	private final String appid;
	private final String issipapp;
	private final String username;
	private final String loginType;
	private final BusinessThread thread;
	private final AuthType authType;

	public AuthCallback(Context context, String appid, String issipapp, String username, String loginType,
						BusinessThread thread, AuthType authType) {
		this.context = context;
		this.appid = appid;
		this.issipapp = issipapp;
		this.username = username;
		this.loginType = loginType;
		this.thread = thread;
		this.authType = authType;
	}

	@Override
	public void onResult(JSONObject answer) {
		Bundle bundle = thread.getBundle();
		Responder responder = thread.responder;
		// A missing resultCode counts as 102299, the code SimpleQuickHttpRequest answers for a
		// failed connection, so it takes the failure path.
		int resultCode = answer.optInt("resultCode", 102299);
		if (resultCode != 102000) {
			// A failed KS update also clears the cached user, looked up here by username.
			if (bundle.getBoolean("updateKsRequest")) {
				AuthHelper.clearUserCache(context, username);
			}
			// A command that already holds a cached token is answered with that bundle instead of
			// the error code.
			if (bundle.containsKey("cacheTokenBundle")) {
				responder.sendBundle(bundle.getBundle("cacheTokenBundle"));
			} else {
				responder.sendResultCode(resultCode);
			}
			return;
		}
		boolean manual = "mannal".equals(loginType);
		// Manual logins bind to no SIM (-1). Other logins use the command's simno, else the
		// current data SIM index.
		int simId = manual ? -1
				: bundle.containsKey("simno") ? bundle.getInt("simno") : SsoUtils.getDataSimIndex(context);
		String name = storeLogin(context, answer, username, loginType, authType, simId);
		String token = TokenFetcher.fetch(context, name, appid, AuthHelper.getNextSqn(context, name),
				bundle.getString("traceid"));
		// A null token is answered 102206, even though storeLogin has already saved the login.
		if (token == null) {
			responder.sendResultCode(102206);
			return;
		}
		String passid = answer.optString("passid");
		String operator = answer.optString("operator", null);
		String openid = answer.optString("openid", null);
		// issipapp "2" goes through sendLoginResultWithExtras, which sends no password. Other apps
		// get the password back only for a manual login.
		if ("2".equals(issipapp)) {
			responder.sendLoginResultWithExtras(name, passid, token, simId, operator, openid);
		} else {
			responder.sendLoginResult(name, manual ? bundle.getString("password") : null, passid, token, simId,
					operator, openid);
		}
	}

	/**
	 * Stores a successful login: the key, the user, its ids, its session's btid and sqn, and the
	 * time of the KS update. Returns the user's name: the msisdn, else the email, else the
	 * requested username.
	 */
	static String storeLogin(Context context, JSONObject answer, String username, String loginType,
							 AuthType authType, int simId) {
		String passid = answer.optString("passid");
		String msisdn = answer.optString("msisdn");
		String email = answer.optString("email");
		String btid = answer.optString("btid");
		long sqn = answer.optLong("sqn");
		String name = !TextUtils.isEmpty(msisdn) ? msisdn : !TextUtils.isEmpty(email) ? email : username;
		boolean manual = "mannal".equals(loginType);
		KeyHandlerNative.storeKey(context, passid, name, btid, answer.optString("ks"));
		AuthHelper.saveUserInfo(context, name, passid, AuthHelper.isNotManual(loginType), simId, loginType, authType);
		AuthHelper.updateUserCache(context, passid, msisdn, email, answer.optString("operator"),
				answer.optString("openid"));
		// The server's sqn is stored both as the correction base and as the last used sqn.
		// AuthHelperTest shows that the next sqn then follows on from that value.
		AuthHelper.correctSqn(context, name, sqn);
		AuthHelper.saveBtidForCorrect(context, name, btid);
		AuthHelper.updateBtidSqnAll(context, name, sqn);
		AuthHelper.saveLastUpdateKsTimeNow(context, passid);
		// Only a manual login overwrites the last username.
		if (manual) {
			AuthHelper.saveLastUsername(context, name);
		}
		return name;
	}
}
