/*
 * Stand-in for the device's GBA service: a Binder that implements GbaProxy, registered with
 * Robolectric for the GBA intent. A bootstrap derives the btid and ksnaf from the SIM's IMSI and
 * reports them to the GbaSession from another thread, as the device would.
 */
package com.cmcc.sso.stub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Binder;
import android.telephony.TelephonyManager;

import com.cmcc.proxy.GbaProxy;
import com.cmcc.proxy.GbaSession;
import com.cmcc.sso.config.SsoConfig;

import java.security.MessageDigest;
import java.util.UUID;

public class GbaServiceStub extends Binder implements GbaProxy {

	private static final ComponentName COMPONENT = new ComponentName("com.device.gba", "com.device.gba.GbaService");

	private final Context context;

	private GbaServiceStub(Context context) {
		this.context = context;
	}

	/**
	 * on: the device has the GBA service; off: it has none; silent: it has one that never
	 * connects.
	 */
	public static void install(Application app, String mode) {
		Intent intent = new Intent(SsoConfig.gbaServiceAction);
		shadowOf(app.getPackageManager()).removeResolveInfosForIntent(intent, COMPONENT.getPackageName());
		if ("off".equals(mode)) {
			return;
		}
		ResolveInfo info = new ResolveInfo();
		info.serviceInfo = new ServiceInfo();
		info.serviceInfo.packageName = COMPONENT.getPackageName();
		info.serviceInfo.name = COMPONENT.getClassName();
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(intent, info);
		if ("silent".equals(mode)) {
			shadowOf(app).declareComponentUnbindable(COMPONENT);
		} else {
			shadowOf(app).setComponentNameAndServiceForBindService(COMPONENT, new GbaServiceStub(app));
		}
	}

	@Override
	public void GBAInitialize(boolean force, GbaSession session) {
		String imsi = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId();
		new Thread(() -> {
			if (imsi == null) {
				session.onGbaResult(null, null);
				return;
			}
			String rand = UUID.randomUUID().toString().replace("-", "");
			session.onGbaResult(imsi + "@" + rand, sha256(imsi + rand));
		}, "gba-device").start();
	}

	private static String sha256(String data) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-256").digest(data.getBytes("UTF-8"))) {
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
