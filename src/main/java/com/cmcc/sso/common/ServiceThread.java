/*
 * Creates a named service thread, optionally running a Runnable, that keeps the application
 * context, or the given context when getApplicationContext returns null.
 */
package com.cmcc.sso.common;

import android.content.Context;

import com.cmcc.proxy.SsoUtils;

/**
 * A named thread of the SSO service that holds the application context.
 */
public class ServiceThread extends Thread {

	protected Context appContext;

	public ServiceThread(Context context, String name) {
		initContext(context);
		SsoUtils.setThreadName(this, name);
	}

	public ServiceThread(Context context, String name, Runnable runnable) {
		super(runnable);
		initContext(context);
		SsoUtils.setThreadName(this, name);
	}

	protected void initContext(Context context) {
		appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}
}
