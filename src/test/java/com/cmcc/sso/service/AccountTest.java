/*
 * Checks the service's account commands against the server stub: registration, quick registration,
 * password reset by ticket or by SMS code, password change, user query and username checks. Each
 * step goes through WithServer's code helper. Steps that need an SMS code read it from
 * server.lastSmsCode, so the command that makes the stub issue a code must come first.
 */
package com.cmcc.sso.service;

import static org.junit.Assert.assertEquals;

import com.cmcc.sso.stub.SsoServerStub;

import org.json.JSONObject;
import org.junit.Test;

public class AccountTest extends WithServer {

	/**
	 * Trades an SMS code for a ticket. Command 13 has the stub issue a code, and command 17 then
	 * answers the ticket in its validcode field. The wrong try is refused without using up the
	 * stored code, so the real code still works afterwards.
	 */
	private String ticket(String username, String busitype) throws Exception {
		code(13, APP, "username=" + username, "busitype=" + busitype);
		assertEquals(SsoServerStub.WRONG_CODE,
				code(17, APP, "username=" + username, "validcode=wrong1", "busitype=" + busitype));
		return client.send(17, APP, "username=" + username, "validcode=" + server.lastSmsCode, "busitype=" + busitype)
				.getString("validcode");
	}

	@Test
	public void registerWithTicket() throws Exception {
		String ticket = ticket("13500135000", "1");
		assertEquals(102000, code(10, APP, "username=13500135000", "password=pw1", "validcode=" + ticket));
		// The stub removes a ticket when it checks it, so the same ticket fails on a second
		// registration.
		assertEquals(SsoServerStub.WRONG_TICKET, code(10, APP, "username=13500135000", "password=pw1", "validcode=" + ticket));
		assertEquals(102000, code(5, APP, "username=13500135000", "password=pw1"));
	}

	@Test
	public void quickRegisterWithSmsCode() throws Exception {
		code(13, APP, "username=13400134000", "busitype=2");
		assertEquals(SsoServerStub.WRONG_CODE, code(18, APP, "username=13400134000", "password=pw1", "validcode=x"));
		assertEquals(102000, code(18, APP, "username=13400134000", "password=pw1", "validcode=" + server.lastSmsCode));
	}

	@Test
	public void resetPasswordWithTicket() throws Exception {
		String ticket = ticket(USER, "4");
		assertEquals(102000, code(11, APP, "username=" + USER, "password=pw2", "validcode=" + ticket));
		assertEquals(102000, code(5, APP, "username=" + USER, "password=pw2"));
	}

	@Test
	public void resetPasswordWithSmsCode() throws Exception {
		code(13, APP, "username=" + USER, "busitype=5");
		assertEquals(102000, code(19, APP, "username=" + USER, "password=pw3", "validcode=" + server.lastSmsCode));
		assertEquals(102000, code(5, APP, "username=" + USER, "password=pw3"));
	}

	@Test
	public void changePasswordNeedsTheOldOne() throws Exception {
		assertEquals(SsoServerStub.WRONG_PASSWORD, code(12, APP, "username=" + USER, "password=no", "newpassword=pw4"));
		assertEquals(102000, code(12, APP, "username=" + USER, "password=" + PASSWORD, "newpassword=pw4"));
		assertEquals(102000, code(5, APP, "username=" + USER, "password=pw4"));
	}

	@Test
	public void userQueryAndSecurityCode() throws Exception {
		JSONObject query = client.send(40, APP, "username=" + USER);
		assertEquals("1", query.getString("ifsetsecuritycode"));
		assertEquals(102000, code(41, APP, "username=" + USER, "seccode=86"));
		assertEquals(SsoServerStub.WRONG_CODE, code(48, APP, "username=" + USER, "seccode=wrong1"));
		assertEquals(102000, code(48, APP, "username=" + USER, "seccode=" + server.lastSmsCode));
	}

	@Test
	public void invalidUsernamesAreRefused() throws Exception {
		// 103106 is not among the codes the stub answers with, so every one of these refusals
		// comes from the service's own username check.
		for (int commandid : new int[] {10, 11, 12, 13, 18, 19}) {
			assertEquals(103106, code(commandid, APP, "username=12345", "password=x", "validcode=x", "busitype=3"));
		}
		assertEquals(103106, code(10, APP, "username=abc@", "password=x"));
	}
}
