/*
 * Pairs a command Bundle with one of two callback kinds. The constructor used decides which getter
 * returns the callback, and the other getter returns null, so a consumer can check which one to
 * answer.
 */
package com.cmcc.sso.common;

import android.os.Bundle;

import com.cmcc.sso.service.IPCCallback;
import com.cmcc.sso.service.SimpleQuickHttpRequest;

/**
 * A command Bundle with the callback that takes its result.
 */
public class Packet {

	private final Bundle bundle;
	private IPCCallback callback;
	private SimpleQuickHttpRequest.Callback simpleCallback;

	public Packet(Bundle bundle, IPCCallback callback) {
		this.bundle = bundle;
		this.callback = callback;
	}

	public Packet(Bundle bundle, SimpleQuickHttpRequest.Callback simpleCallback) {
		this.bundle = bundle;
		this.simpleCallback = simpleCallback;
	}

	public Bundle getBundle() {
		return bundle;
	}

	public IPCCallback getCallback() {
		return callback;
	}

	public SimpleQuickHttpRequest.Callback getSimpleCallback() {
		return simpleCallback;
	}
}
