package com.cmcc.sso.service.core;

import android.content.Context;

import com.cmcc.proxy.SsoUtils;
import com.cmcc.sso.auth.AuthHelper;
import com.cmcc.sso.auth.KeyHandlerNative;
import com.cmcc.sso.service.SimpleQuickHttpRequest;
import com.cmcc.sso.utils.Logger;

import org.json.JSONObject;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Gets a token for an app from the user's session: the ckRequest carries the btid, the sqn and
 * a MAC of btid+sqn+appid under the user's ks.
 */
public class TokenFetcher extends SimpleQuickHttpRequest {

	private TokenFetcher(Context context, String url, String appid, String traceid) {
		super(context, url, appid, traceid);
	}

	/**
	 * Returns the token, or null; a used sqn is stored as the user's last.
	 */
	public static String fetch(Context context, String username, String appid, long sqn, String traceid) {
		String btid = KeyHandlerNative.getNativeBtid(context, username);
		String ks = KeyHandlerNative.lookupKey(context, username);
		// Without a stored btid or ks no request is made.
		if (btid == null || ks == null) {
			Logger.warn("no key for " + username);
			return null;
		}
		TokenFetcher request = new TokenFetcher(context,
				SsoUtils.getCkRequestUrl(AuthHelper.getAuthTypeOfUser(context, username)), appid, traceid);
		request.put("btid", btid);
		request.put("sqn", sqn);
		// Example: btid "b1", sqn 100001 and appid "a1" give the MAC input "b1100001a1", hashed
		// with HmacSHA256 under the ks's UTF-8 bytes and hex-encoded.
		request.put("mac", mac(ks, btid + sqn + appid));
		JSONObject answer = request.post();
		if (answer.optInt("resultCode") != 102000) {
			Logger.warn("ckRequest failed: " + answer);
			return null;
		}
		// Recorded only after success, so a failed request leaves the stored sqn unchanged.
		AuthHelper.updateBtidSqnAll(context, username, sqn);
		// A success answer without a token field still returns null.
		return answer.optString("token", null);
	}

	private static String mac(String ks, String data) {
		try {
			Mac mac = Mac.getInstance("HmacSHA256");
			mac.init(new SecretKeySpec(ks.getBytes("UTF-8"), "HmacSHA256"));
			return SsoUtils.bytesToHex(mac.doFinal(data.getBytes("UTF-8")));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
