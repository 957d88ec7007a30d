/*
 * Covers sign-in that depends on the device: GBA with the device service on, off or silent,
 * data-SMS login without WAP, a pending data-SMS login left in preferences, and dual-SIM info and
 * per-SIM tokens. Tests shape the device through SsoClient's gba, network, sim and dataSim helpers
 * before sending. They read results back from the user list (command 7), the stub's login count
 * and the preferences.
 */
package com.cmcc.sso.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.telephony.SmsManager;

import com.cmcc.proxy.SsoUtils;
import com.cmcc.sso.auth.AuthHelper;
import com.cmcc.sso.config.SsoConfig;
import com.cmcc.sso.utils.PrefsUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowSmsManager;

public class DeviceTest extends WithServer {

	/**
	 * tokenBySimId registers this IMSI with the stub.
	 * cachedTokenIsKeptWhenTheLoginOnTheNewDataSimFails does not, so a login on that slot fails
	 * there.
	 */
	private static final String SIM2 = "460021234567891";

	private String users() throws Exception {
		return client.send(7).optString("userlist");
	}

	@Test
	public void gbaLoginWhenTheDeviceHasTheService() throws Exception {
		client.gba("on");
		AuthHelper.enableGba(client.app);
		assertEquals(102000, code(3, APP, "logintype=gba,wap"));
		assertEquals(102000, code(2, APP, "logintype=gba,wap"));
		// Two logins are counted because command 2 signs in again instead of reusing the result of
		// command 3.
		assertEquals(2, server.logins);
		assertTrue(users().contains("\"logintype\":\"gba\""));
	}

	@Test
	public void nextChannelWithoutGbaService() throws Exception {
		client.gba("off");
		AuthHelper.enableGba(client.app);
		assertEquals(102000, code(3, APP, "logintype=gba,wap"));
		assertTrue(users().contains("\"logintype\":\"wap\""));
	}

	@Test
	public void gbaTimeoutDisablesGbaAndTriesTheNextChannel() throws Exception {
		client.gba("silent");
		AuthHelper.enableGba(client.app);
		long start = System.currentTimeMillis();
		assertEquals(102000, code(3, APP, "logintype=gba,wap"));
		// A silent service never connects, so the call returns only after at least ten seconds and
		// then falls back to wap.
		assertTrue(System.currentTimeMillis() - start >= 10000);
		// GBA stays unused even though the device service is back on, until enableGba is called
		// again at the end.
		client.gba("on");
		assertEquals(102000, code(2, APP, "logintype=gba,wap"));
		assertFalse(users().contains("\"logintype\":\"gba\""));
		AuthHelper.enableGba(client.app);
	}

	@Test
	public void dataSmsLoginWithoutWapNetwork() throws Exception {
		client.network("wifi");
		assertEquals(102000, code(3, APP, "logintype=datasms", "traceid=t1"));
		ShadowSmsManager.DataMessageParams sms = shadowOf(SmsManager.getSmsManagerForSubscriptionId(1))
				.getLastSentDataMessageParams();
		assertEquals(SsoConfig.cmccSmsDestination, sms.getDestinationAddress());
		assertEquals(32, sms.getData().length);
		assertEquals("", PrefsUtil.getString(client.app, AuthHelper.AUTHN_CACHE, null));
		assertEquals("", PrefsUtil.getString(client.app, AuthHelper.AUTHN_RECORD + "t1", null));
	}

	/**
	 * Leaves an unfinished data-SMS login for the next start. While unbound, it writes an
	 * AUTHN_CACHE entry stamped with the current time and, if asked, the AUTHN_RECORD for t9. It
	 * then binds again so that start-up finds them.
	 */
	private void leavePendingLogin(boolean withRecord) {
		client.unbind();
		PrefsUtil.putString(client.app, AuthHelper.AUTHN_CACHE,
				"HS&&&&&&&&&&-&&&&&&&&&&10000001&&&&&&&&&&t9&&&&&&&&&&m9&&&&&&&&&&" + System.currentTimeMillis());
		if (withRecord) {
			PrefsUtil.putString(client.app, AuthHelper.AUTHN_RECORD + "t9", "m9");
		}
		client.bind();
	}

	@Test
	public void pendingDataSmsLoginIsFinishedAtTheNextStart() throws Exception {
		leavePendingLogin(true);
		assertEquals(102000, code(3, APP, "logintype=wap"));
		assertEquals(1, server.logins);
		assertTrue(users().contains("SSO_AUTH_TYPE_NUM_HS"));
	}

	@Test
	public void pendingEntryWithoutRecordIsDropped() throws Exception {
		leavePendingLogin(false);
		// Without its record the entry is discarded: there is no user and no stub login, and the
		// cache key is left as an empty string.
		assertEquals("", users());
		assertEquals(0, server.logins);
		assertEquals("", PrefsUtil.getString(client.app, AuthHelper.AUTHN_CACHE, null));
	}

	@Test
	public void simInfoOfTwoSimDevice() throws Exception {
		client.sim("460001234567890", "460011234567891").dataSim(2);
		JSONObject info = client.send(36);
		assertEquals(2, info.getInt("simCount"));
		assertEquals(2, info.getInt("defaultDataSimId"));
		JSONObject second = info.getJSONArray("simInfo").getJSONObject(1);
		assertEquals(2, second.getInt("simId"));
		assertEquals("CUCC", second.getString("operator"));
	}

	@Test
	public void tokenBySimId() throws Exception {
		server.addSubscriber(SIM2, "13800138002");
		client.sim("460001234567890", SIM2);
		assertEquals(102000, code(39, APP, "simno=1", "logintype=wap"));
		assertEquals(2, client.send(39, APP, "simno=2", "logintype=wap,datasms").getInt("simId"));
		assertTrue(users().contains("\"username\":\"13800138002\",\"passid\""));
		assertEquals(102000, code(39, APP, "simno=0", "logintype=wap"));
		// Three successful requests but only two logins, so one of them was answered from cache.
		assertEquals(2, server.logins);
		assertEquals(102203, code(39, APP, "simno=3", "logintype=wap"));
		// The second slot gets another IMSI, and then with sim() the device has no SIM at all;
		// each case gives its own code.
		client.sim("460001234567890", "460011234567891");
		assertEquals(102201, code(39, APP, "simno=2", "logintype=wap,datasms"));
		client.sim();
		assertEquals(102205, code(39, APP, "simno=1", "logintype=wap"));
	}

	@Test
	public void simChangeDropsTheUserOfThatSlot() throws Exception {
		server.addSubscriber("460001234567899", "13800138009");
		code(3, APP, "logintype=wap");
		client.sim("460001234567899");
		assertEquals(102000, code(3, APP, "logintype=wap"));
		// After the SIM swap the request signs in afresh, and PHONE's user is dropped from the
		// list.
		assertEquals(2, server.logins);
		assertFalse(users().contains(PHONE));
	}

	@Test
	public void cachedTokenIsKeptWhenTheLoginOnTheNewDataSimFails() throws Exception {
		client.sim("460001234567890", SIM2);
		String passid = client.send(3, APP, "logintype=wap").getString("passid");
		client.dataSim(2);
		JSONObject result = client.send(3, APP, "logintype=wap");
		assertEquals(passid, result.getString("passid"));
		assertEquals(1, server.logins);
		// The passid from the first slot comes back without a new login, and the per-day counter
		// under this key reaches 1.
		assertEquals(1, PrefsUtil.getInt(client.app, "cacheTokenIsNotDefaultSimIdCount" + SsoUtils.getTodayDate(), 0));
	}
}
