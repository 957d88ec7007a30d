package com.cmcc.sso.example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import com.cmcc.sso.config.SsoConfig;
import com.cmcc.sso.service.IPCCallback;
import com.cmcc.sso.service.SimpleQuickHttpRequest;
import com.cmcc.sso.service.SsoService;
import com.cmcc.sso.service.SsoServiceDao;
import com.cmcc.sso.stub.GbaServiceStub;
import com.cmcc.sso.stub.ShadowSubscriberTelephony;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSubscriptionManager;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The client app's side: sets up the device under Robolectric (SIMs, network, GBA service), binds SsoService and sends it
 * command Bundles, waiting for each result while the main looper runs.
 */
public class SsoClient {

	/**
	 * The one Robolectric application, shared by the settings, the prefs and the service.
	 */
	public final Application app = RuntimeEnvironment.getApplication();
	private ServiceController<SsoService> controller;
	public SsoServiceDao dao;

	public SsoClient() {
		// Granted once, before any service exists, so every check the service makes sees these
		// permissions.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_WIFI_STATE,
				Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.SEND_SMS);
	}

	/** Puts SIMs with these IMSIs in slots 1 and 2 (none for no IMSI); the first is the data SIM. */
	public SsoClient sim(String... imsis) {
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		SubscriptionInfo[] infos = new SubscriptionInfo[imsis.length];
		Map<Integer, String> imsiBySubId = new HashMap<>();
		// The subscription id is the slot index plus 1 (slot 0 → id 1, slot 1 → id 2). The infos
		// and the IMSI map use the same ids.
		for (int slot = 0; slot < imsis.length; slot++) {
			infos[slot] = SubscriptionInfoBuilder.newBuilder().setId(slot + 1).setSimSlotIndex(slot).buildSubscriptionInfo();
			imsiBySubId.put(slot + 1, imsis[slot]);
		}
		ShadowSubscriberTelephony.setSubscriberIds(imsiBySubId);
		shadowOf(app.getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfos(infos);
		// With no IMSI there is no subscriber id, and the SIM state is ABSENT.
		shadowOf(tm).setSubscriberId(imsis.length > 0 ? imsis[0] : null);
		shadowOf(tm).setSimState(imsis.length > 0 ? TelephonyManager.SIM_STATE_READY : TelephonyManager.SIM_STATE_ABSENT);
		// Each sim call resets the default data SIM to slot 1, so datasim must come after sim.
		return dataSim(1);
	}

	/** Makes the SIM in this slot (1 or 2) the default data SIM. */
	public SsoClient dataSim(int slot) {
		// The slot number is used directly as the subscription id, which matches id = slot index +
		// 1 in sim.
		ShadowSubscriptionManager.setDefaultDataSubscriptionId(slot);
		return this;
	}

	/** on: the device has a GBA service; off: none; silent: one that never connects. */
	public SsoClient gba(String mode) {
		GbaServiceStub.install(app, mode);
		return this;
	}

	/** wap: mobile data through an APN; wifi: Wi-Fi; none: no network. */
	public SsoClient network(String type) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = null;
		if (!"none".equals(type)) {
			boolean wap = "wap".equals(type);
			info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
					wap ? ConnectivityManager.TYPE_MOBILE : ConnectivityManager.TYPE_WIFI, 0, true,
					NetworkInfo.State.CONNECTED);
			// Only wap gets the APN name "cmwap" as extra info. Wi-Fi has none.
			shadowOf(info).setExtraInfo(wap ? "cmwap" : null);
		}
		// A null active network means no network at all.
		shadowOf(cm).setActiveNetworkInfo(info);
		return this;
	}

	/** Points every host of SsoConfig at this SSO server. */
	public static void useServer(String url) {
		// All six hosts get the same url, because SsoConfig copies authHost only once, at class
		// load.
		SsoConfig.authHost = SsoConfig.defaultHost = SsoConfig.wapHost = url;
		SsoConfig.smsHost = SsoConfig.dupHost = SsoConfig.upHost = url;
	}

	public SsoClient bind() {
		// create() runs onCreate, and onBind is called directly instead of going through
		// bindService.
		controller = Robolectric.buildService(SsoService.class).create();
		dao = ((SsoService.SsoBinder) controller.get().onBind(new Intent(app, SsoService.class))).getServiceDao();
		return this;
	}

	/** Stops the service and waits for its core thread to end. */
	public void unbind() {
		controller.destroy();
		try {
			((Thread) dao).join(5000);
		} catch (InterruptedException e) {
			// Restores the interrupt flag that join cleared.
			Thread.currentThread().interrupt();
		}
	}

	/** Makes a command Bundle from "key=value" fields; simno is an int, randomsso a long. */
	public static Bundle command(int commandid, String... fields) {
		Bundle bundle = new Bundle();
		bundle.putInt("commandid", commandid);
		for (String field : fields) {
			// Only the first '=' splits, so "a=b=c" gives key a and value "b=c". A field with no
			// '=' throws StringIndexOutOfBoundsException.
			String key = field.substring(0, field.indexOf('='));
			String value = field.substring(field.indexOf('=') + 1);
			// A non-numeric value for a typed key throws NumberFormatException.
			if ("simno".equals(key)) {
				bundle.putInt(key, Integer.parseInt(value));
			} else if ("randomsso".equals(key) || "reqestNumber".equals(key)) {
				bundle.putLong(key, Long.parseLong(value));
			} else {
				bundle.putString(key, value);
			}
		}
		return bundle;
	}

	/** Sends a command with a SimpleQuickHttpRequest.Callback and returns its JSON result. */
	public JSONObject send(int commandid, String... fields) {
		// The callback may run on another thread. The queue hands its result over to this one.
		BlockingQueue<Object> results = new LinkedBlockingQueue<>();
		dao.addSimplePacket(command(commandid, fields), new SimpleQuickHttpRequest.Callback() {
			@Override
			public void onResult(JSONObject result) {
				results.add(result);
			}
		});
		return (JSONObject) await(results);
	}

	/** Sends a command with an IPCCallback and returns its result Bundle. */
	public Bundle sendIpc(int commandid, String... fields) {
		BlockingQueue<Object> results = new LinkedBlockingQueue<>();
		dao.addPacket(command(commandid, fields), new IPCCallback() {
			@Override
			public void onResult(Bundle result) {
				results.add(result);
			}
		});
		return (Bundle) await(results);
	}

	private static Object await(BlockingQueue<Object> results) {
		// Gives a 60 s deadline. Each round first idles the main looper so work posted to the main
		// thread can run, then waits 20 ms for the result.
		long end = System.currentTimeMillis() + 60000;
		try {
			while (System.currentTimeMillis() < end) {
				shadowOf(Looper.getMainLooper()).idle();
				Object result = results.poll(20, TimeUnit.MILLISECONDS);
				if (result != null) {
					return result;
				}
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		// Reached on timeout and also on interrupt.
		throw new IllegalStateException("no answer from SsoService");
	}
}
