/*
 * Stand-in for the device's per-subscription IMSIs: a Robolectric shadow of TelephonyManager
 * that answers getSubscriberId(int subId) (which the dual-SIM code reads by reflection and
 * Robolectric leaves null) from the IMSIs set for each subscription.
 */
package com.cmcc.sso.stub;

import android.telephony.TelephonyManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@Implements(TelephonyManager.class)
public class ShadowSubscriberTelephony extends ShadowTelephonyManager {

	private static final Map<Integer, String> subscriberIds = new ConcurrentHashMap<>();

	public static void setSubscriberIds(Map<Integer, String> imsiBySubId) {
		subscriberIds.clear();
		subscriberIds.putAll(imsiBySubId);
	}

	@Implementation
	protected String getSubscriberId(int subId) {
		return subscriberIds.get(subId);
	}
}
