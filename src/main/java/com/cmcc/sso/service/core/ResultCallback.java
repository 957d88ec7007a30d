package com.cmcc.sso.service.core;

import android.os.Bundle;

import com.cmcc.sso.service.SimpleQuickHttpRequest;

import org.json.JSONObject;

/**
 * Answers the command with the server's resultCode and those of its fields that the client
 * reads (validcode, ifsetsecuritycode, secdescurl, resultString).
 */
public class ResultCallback implements SimpleQuickHttpRequest.Callback {

	private static final String[] FIELDS = {"validcode", "ifsetsecuritycode", "secdescurl", "resultString"};

	protected final BusinessThread thread;

	public ResultCallback(BusinessThread thread) {
		this.thread = thread;
	}

	@Override
	public void onResult(JSONObject answer) {
		Bundle result = new Bundle();
		// A missing resultCode answers 102299.
		result.putInt("resultCode", answer.optInt("resultCode", 102299));
		for (String field : FIELDS) {
			// Only fields present in the answer are copied, as strings; the others stay out of the
			// Bundle.
			if (answer.has(field)) {
				result.putString(field, answer.optString(field));
			}
		}
		thread.responder.sendBundle(result);
	}
}
