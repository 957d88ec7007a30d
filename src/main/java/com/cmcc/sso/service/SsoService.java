package com.cmcc.sso.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;

import com.cmcc.sso.service.core.BusinessThread;

/**
 * The SSO service: its BusinessThread takes the command packets that clients hand to the
 * SsoServiceDao of its binder.
 */
public class SsoService extends Service {

	private BusinessThread businessThread;

	public class SsoBinder extends Binder {
		public SsoServiceDao getServiceDao() {
			// Every binder hands out the one BusinessThread created in onCreate.
			return businessThread;
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		businessThread = new BusinessThread(this);
		businessThread.start(this);
	}

	@Override
	public IBinder onBind(Intent intent) {
		// A new binder per bind; all of them reach the same BusinessThread.
		return new SsoBinder();
	}

	@Override
	public void onDestroy() {
		// The stop packet carries commandid -1 and a null callback.
		Bundle stop = new Bundle();
		stop.putInt("commandid", -1);
		businessThread.addPacket(stop, (IPCCallback) null);
		super.onDestroy();
	}
}
