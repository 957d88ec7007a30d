/*
 * Checks sign-in against the stub: password and SMS-code logins, cached WAP tokens, key renewal
 * after a sip-app token or an sqn correction, stale sqn, fast login, per-user tokens and logout.
 * Several tests keep the btid that KeyHandlerNative stores for PHONE. They then ask the stub
 * whether that session still exists, or compare it with the btid stored later.
 */
package com.cmcc.sso.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import com.cmcc.sso.auth.AuthHelper;
import com.cmcc.sso.auth.KeyHandlerNative;
import com.cmcc.sso.example.SsoClient;
import com.cmcc.sso.stub.SsoServerStub;

import org.json.JSONObject;
import org.junit.Test;

public class LoginTest extends WithServer {

	@Test
	public void passwordLogin() throws Exception {
		JSONObject login = client.send(5, APP, "username=" + USER, "password=" + PASSWORD);
		assertEquals(USER, login.getString("username"));
		// 32 is the length of the stub's tokens, which are 16 random bytes written as hex.
		assertEquals(32, login.getString("token").length());
		assertEquals(SsoServerStub.WRONG_PASSWORD, code(5, APP, "username=" + USER, "password=wrong"));
	}

	@Test
	public void smsCodeLogin() throws Exception {
		assertEquals(102000, code(13, APP, "username=13700137000", "busitype=3"));
		// Command 6 carries the SMS code in its password field. The wrong try leaves the stub's
		// code valid for the next line.
		assertEquals(SsoServerStub.WRONG_CODE, code(6, APP, "username=13700137000", "password=wrong1"));
		assertEquals("13700137000",
				client.send(6, APP, "username=13700137000", "password=" + server.lastSmsCode).getString("username"));
	}

	@Test
	public void wapTokenIsThenServedFromCache() throws Exception {
		assertEquals(102000, code(3, APP, "logintype=wap"));
		assertEquals(102000, code(3, APP, "logintype=wap"));
		assertEquals(1, server.logins);
	}

	@Test
	public void sipAppTokenUpdatesTheKsThatTheLastTokenCleared() throws Exception {
		code(3, APP, "logintype=wap");
		code(3, APP, "logintype=wap");
		String btid = KeyHandlerNative.getNativeBtid(client.app, PHONE);
		assertEquals(102000, code(3, "appid=10000002", "issipapp=2", "logintype=wap"));
		assertEquals(1, server.logins);
		// The old session is gone while logins stays at 1. The stub's updateKs replaces a session
		// without counting a login, so the key was renewed rather than logged in again.
		assertFalse(server.hasSession(btid));
	}

	@Test
	public void ksIsUpdatedWhenTheSqnNeedsCorrecting() throws Exception {
		// Sessions now start at sqn 100999. The btid changes while logins stays 1, so the session
		// was renewed and not newly logged in.
		server.firstSqn = 100999;
		code(3, APP, "logintype=wap");
		String btid = KeyHandlerNative.getNativeBtid(client.app, PHONE);
		assertEquals(102000, code(3, APP, "username=" + PHONE, "logintype=wap"));
		assertNotEquals(btid, KeyHandlerNative.getNativeBtid(client.app, PHONE));
		assertEquals(1, server.logins);
	}

	@Test
	public void staleSqnGetsNoToken() throws Exception {
		code(3, APP, "logintype=wap");
		// Winding the stored sqn back to 100000, the value where a stub session starts by default,
		// makes the token request answer 102206.
		AuthHelper.updateBtidSqnAll(client.app, PHONE, 100000);
		assertEquals(102206, code(4, APP, "username=" + PHONE));
	}

	@Test
	public void fastLoginLogsInAfresh() throws Exception {
		code(3, APP, "logintype=wap");
		assertEquals(102000, code(2, APP, "logintype=wap"));
		assertEquals(2, server.logins);
	}

	@Test
	public void tokenForSelectedUser() throws Exception {
		code(3, APP, "logintype=wap");
		assertEquals(102000, code(4, APP, "username=" + PHONE));
		assertEquals(102299, code(4, APP, "username=13600136000"));
		assertEquals(102207, code(4, "appid=10000002", "username=" + PHONE));
	}

	@Test
	public void tokenForAnUnknownUserIsRefused() throws Exception {
		code(3, APP, "logintype=wap");
		assertEquals(102299, code(3, APP, "username=13600136000"));
		assertEquals(102301, code(14));
		code(5, APP, "username=" + USER, "password=" + PASSWORD);
		assertEquals(102210, code(3, APP, "username=13600136000", "logintype=wap"));
	}

	@Test
	public void logoutDropsTheSessionAndTheUser() throws Exception {
		String passid = client.send(3, APP, "logintype=wap").getString("passid");
		String btid = KeyHandlerNative.getNativeBtid(client.app, PHONE);
		assertEquals(102000, code(9, APP, "passid=" + passid));
		assertFalse(server.hasSession(btid));
		assertFalse(client.send(7).optString("userlist").contains(PHONE));
		// Queues a second logout for the same passid straight on the dao, with no callback.
		// Command 14 then answers 102301 as before.
		client.dao.addPacket(SsoClient.command(9, APP, "passid=" + passid), null);
		assertEquals(102301, code(14));
	}
}
