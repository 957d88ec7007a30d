/*
 * Runs the SSO service with no server and no network on a one-SIM device, for commands that answer
 * from local state. These are the user list and deletion, fixed result codes, SIM info, app checks
 * on token requests, and the end of the worker thread. Each test binds a fresh client and unbinds
 * it afterwards.
 */
package com.cmcc.sso.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.cmcc.sso.example.SsoClient;
import com.cmcc.sso.utils.PrefsUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SsoServiceTest {

	private SsoClient client;

	@Before
	public void bind() {
		client = new SsoClient().sim("460001234567890").network("none").bind();
	}

	@After
	public void unbind() {
		client.unbind();
	}

	@Test
	public void userListIsAnsweredAndDeleteLeavesTheNamedUserOut() throws Exception {
		String users = "[{\"username\":\"13800000001\"},{\"username\":\"13800000002\"}]";
		// The user list is stored as a JSON string under the preference key username, and command
		// 7 answers it unchanged.
		PrefsUtil.putString(client.app, "username", users);
		JSONObject list = client.send(7);
		assertEquals(102000, list.getInt("resultCode"));
		assertEquals(users, list.getString("userlist"));
		JSONArray left = new JSONArray(client.send(8, "username=13800000001").getString("userlist"));
		assertEquals(1, left.length());
		assertEquals("13800000002", left.getJSONObject(0).getString("username"));
	}

	@Test
	public void fixedCommandsAnswerTheirCodes() throws Exception {
		assertEquals(102301, client.sendIpc(14).getInt("resultCode"));
		// Over sendIpc the answer also echoes commandid 14.
		assertEquals(14, client.sendIpc(14).getInt("commandid"));
		for (int commandid : new int[] {16, 37, 38, 99}) {
			assertEquals(102299, client.send(commandid).getInt("resultCode"));
		}
	}

	@Test
	public void simInfoOfOneSimDevice() throws Exception {
		JSONObject info = client.send(36);
		assertEquals(1, info.getInt("simCount"));
		JSONObject sim = info.getJSONArray("simInfo").getJSONObject(0);
		assertEquals("CMCC", sim.getString("operator"));
		assertEquals("460001234567890", sim.getString("imsi"));
		assertEquals(0, sim.getInt("simId"));
	}

	@Test
	public void tokenNeedsARegisteredAppAndAnswersWithoutNetwork() throws Exception {
		assertEquals(102299, client.send(3, "appid=unknown", "logintype=wap").getInt("resultCode"));
		// A registered app with network none gets 102201 without any request to a server.
		assertEquals(102201, client.send(3, "appid=10000001", "logintype=wap,mannal").getInt("resultCode"));
	}

	@Test
	public void negativeCommandEndsTheThread() throws Exception {
		// client.dao is a Thread; once the client is unbound it must no longer be alive.
		Thread thread = (Thread) client.dao;
		assertEquals(102301, client.send(14).getInt("resultCode"));
		client.unbind();
		assertFalse(thread.isAlive());
	}
}
