package com.cmcc.sso.service;

import android.content.Context;

import com.cmcc.sso.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;

/**
 * A request to the SSO server: POSTs its JSON body to its URL on the calling thread and hands
 * the JSON answer to a Callback. A failed connection answers resultCode 102299.
 */
public abstract class SimpleQuickHttpRequest {

	/**
	 * Takes a JSON answer: the server's, or the result of a command (see SsoUtils.buildCallbackJson).
	 */
	public interface Callback {
		void onResult(JSONObject result);
	}

	protected final Context context;
	protected final JSONObject body = new JSONObject();
	private final String url;

	/**
	 * appid and traceid go into every body; subclasses add their own fields with put.
	 */
	protected SimpleQuickHttpRequest(Context context, String url, String appid, String traceid) {
		this.context = context;
		this.url = url;
		put("appid", appid);
		put("traceid", traceid);
	}

	/**
	 * Puts a body field; a null value leaves the field out.
	 */
	protected final void put(String key, Object value) {
		try {
			body.put(key, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The POST runs on the calling thread, so the callback also runs there, after the round trip.
	 */
	public void request(Callback callback) {
		callback.onResult(post());
	}

	protected final JSONObject post() {
		HttpURLConnection conn = null;
		try {
			Logger.debug("POST " + url);
			conn = (HttpURLConnection) new URL(url).openConnection();
			// 10 s to connect and 20 s per read; a timeout ends in the 102299 answer.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			try (OutputStream out = conn.getOutputStream()) {
				out.write(body.toString().getBytes("UTF-8"));
			}
			ByteArrayOutputStream answer = new ByteArrayOutputStream();
			try (InputStream in = conn.getInputStream()) {
				byte[] buf = new byte[1024];
				for (int n; (n = in.read(buf)) != -1; ) {
					answer.write(buf, 0, n);
				}
			}
			// A body that is not a JSON object also ends in the 102299 answer.
			return new JSONObject(answer.toString("UTF-8"));
		} catch (Exception e) {
			Logger.warn("request failed: " + url + ", " + e);
			// Any failure, including an HTTP error status that makes getInputStream throw, answers
			// only resultCode 102299.
			return new JSONObject(Collections.singletonMap("resultCode", 102299));
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
