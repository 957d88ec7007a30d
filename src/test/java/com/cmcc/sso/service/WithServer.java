package com.cmcc.sso.service;

import com.cmcc.sso.example.SsoClient;
import com.cmcc.sso.stub.SsoServerStub;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A one-SIM device on a WAP network with SsoService bound and the SSO server stand-in running:
 * the SIM's subscriber is PHONE, and USER is registered with PASSWORD.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class WithServer {

	static final String PHONE = "13800138000";
	static final String USER = "13900139000";
	static final String PASSWORD = "pass1234";
	static final String APP = "appid=10000001";

	SsoServerStub server;
	SsoClient client;

	@Before
	public void start() throws Exception {
		server = new SsoServerStub();
		server.addSubscriber("460001234567890", PHONE);
		server.addUser(USER, PASSWORD);
		// The server picks a free port when it starts, so its URL is known only now and is set
		// before the client binds.
		SsoClient.useServer(server.url());
		client = new SsoClient().sim("460001234567890").network("wap").bind();
	}

	@After
	public void stop() {
		client.unbind();
		server.stop();
	}

	/**
	 * Only resultCode is returned; getInt throws if the answer has no such field.
	 */
	int code(int commandid, String... fields) throws Exception {
		return client.send(commandid, fields).getInt("resultCode");
	}
}
