/*
 * Every reply builder ends in sendBundle, which adds the current commandid and chooses the
 * callback. When both callbacks are set, the simple one wins. When neither is set, the reply goes
 * nowhere but waitingOtherProcess is still cleared.
 */
package com.cmcc.sso.service.core;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.cmcc.proxy.SsoUtils;

/**
 * Answers the current command of the BusinessThread: every answer carries resultCode and the
 * command's commandid, and goes to the packet's simple callback (as buildCallbackJson) or IPC
 * callback. Answering ends the command, so the thread takes the next packet.
 */
public class Responder {

	/**
	 * Package-visible so that CleanSsoCallback and AuthnCacheTask can reach the service context.
	 */
	final Context context;
	private final BusinessThread thread;

	public Responder(Context context, BusinessThread thread) {
		this.context = context;
		this.thread = thread;
	}

	public void sendResultCode(int resultCode) {
		Bundle result = new Bundle();
		result.putInt("resultCode", resultCode);
		sendBundle(result);
	}

	public void sendDataResult(int resultCode, String userlist, long randomsso) {
		Bundle result = new Bundle();
		result.putInt("resultCode", resultCode);
		result.putString("userlist", userlist);
		// randomsso is sent only when positive; zero or a negative value leaves the key out.
		if (randomsso > 0) {
			result.putLong("randomsso", randomsso);
		}
		sendBundle(result);
	}

	public void sendErrorMessage(String msg) {
		Bundle result = new Bundle();
		result.putInt("resultCode", 102299);
		// A null or empty message leaves resultString out, so the client sees only 102299.
		if (!TextUtils.isEmpty(msg)) {
			result.putString("resultString", msg);
		}
		sendBundle(result);
	}

	public void sendBundle(Bundle result) {
		Bundle current = thread.getBundle();
		// With no current command, the reply carries no commandid.
		if (current != null) {
			result.putInt("commandid", current.getInt("commandid"));
		}
		if (thread.simpleCallback != null) {
			thread.simpleCallback.onResult(SsoUtils.buildCallbackJson(result));
		} else if (thread.ipcCallback != null) {
			thread.ipcCallback.onResult(result);
		}
		thread.waitingOtherProcess = false;
	}

	public static void fillLoginBundle(String username, String password, String passid, String token,
									   int simId, String operator, String openid, Bundle out) {
		out.putInt("resultCode", 102000);
		out.putString("username", username);
		// A null password, operator or openid is still put, as a key holding null.
		out.putString("password", password);
		out.putString("passid", passid);
		out.putString("token", token);
		out.putInt("simId", simId);
		out.putString("operator", operator);
		out.putString("openid", openid);
	}

	public void sendLoginResult(String username, String password, String passid, String token,
								int simId, String operator, String openid) {
		Bundle result = new Bundle();
		fillLoginBundle(username, password, passid, token, simId, operator, openid, result);
		sendBundle(result);
	}

	/**
	 * Sends the same reply as sendLoginResult with a null password.
	 */
	public void sendLoginResultWithExtras(String username, String passid, String token, int simId,
										  String operator, String openid) {
		sendLoginResult(username, null, passid, token, simId, operator, openid);
	}
}
