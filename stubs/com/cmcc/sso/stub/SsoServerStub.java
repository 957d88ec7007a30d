/*
 * Stand-in for the SSO sign-in server, for the example and the tests: a small HTTP server on a
 * free loopback port that serves the protocol of the SSO service (JSON POSTs) from state kept
 * in memory. It checks what the client sends and answers failures with codes of its own.
 */
package com.cmcc.sso.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class SsoServerStub {

	public static final int OK = 102000;
	public static final int BAD_REQUEST = 103000;
	public static final int WRONG_PASSWORD = 103101;
	public static final int NO_USER = 103102;
	public static final int WRONG_CODE = 103103;
	public static final int WRONG_TICKET = 103104;
	public static final int USER_EXISTS = 103105;
	public static final int NO_SUBSCRIBER = 103107;
	public static final int NO_SESSION = 103108;
	public static final int WRONG_MAC = 103109;
	public static final int STALE_SQN = 103110;

	private static class User {
		String passid;
		String msisdn;
		String email;
		String password;
	}

	private static class Session {
		User user;
		String ks;
		long lastSqn;
	}

	private final HttpServer server;
	private final SecureRandom random = new SecureRandom();
	private final Map<String, String> subscribers = new HashMap<>();
	private final Map<String, User> users = new HashMap<>();
	private final Map<String, String> smsCodes = new HashMap<>();
	private final Map<String, String> tickets = new HashMap<>();
	private final Map<String, Session> sessions = new HashMap<>();
	private final Map<String, String> tokens = new HashMap<>();
	/** The sqn that a new session starts at. */
	public long firstSqn = 100000;
	/** How many logins (authRequest) succeeded. */
	public int logins;
	public String lastSmsCode;

	public SsoServerStub() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** A SIM subscriber: the phone number of an IMSI. */
	public synchronized void addSubscriber(String imsi, String msisdn) {
		subscribers.put(imsi, msisdn);
	}

	/** A registered user: a phone number or an e-mail address with a password. */
	public synchronized void addUser(String username, String password) {
		User user = newUser(username);
		user.password = password;
	}

	public synchronized boolean hasSession(String btid) {
		return sessions.containsKey(btid);
	}

	private void handle(HttpExchange exchange) throws IOException {
		JSONObject answer;
		try {
			JSONObject body = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			synchronized (this) {
				answer = serve(exchange.getRequestURI().getPath(), body);
			}
			System.out.println("[sso server] " + exchange.getRequestURI().getPath() + " "
					+ body.optString("authType", body.optString("optype")) + " -> " + answer.optInt("resultCode"));
		} catch (Exception e) {
			answer = result(BAD_REQUEST);
		}
		byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private JSONObject serve(String path, JSONObject body) throws Exception {
		switch (path) {
			case "/client/authRequest":
				return authRequest(body);
			case "/client/ckRequest":
				return ckRequest(body);
			case "/client/updateKs":
				return updateKs(body);
			case "/client/userManage":
			case "/client/queryUpgrade":
				return manage(body);
			default:
				return result(BAD_REQUEST);
		}
	}

	private JSONObject authRequest(JSONObject body) throws Exception {
		String authType = body.optString("authType");
		User user;
		if ("UP".equals(authType) || "DUP".equals(authType)) {
			String username = body.optString("username");
			user = findUser(username);
			if ("DUP".equals(authType)) {
				if (!checkSmsCode(username, body.optString("password"))) {
					return result(WRONG_CODE);
				}
				if (user == null) {
					user = newUser(username);
				}
			} else if (user == null) {
				return result(NO_USER);
			} else if (!body.optString("password").equals(user.password)) {
				return result(WRONG_PASSWORD);
			}
		} else {
			String imsi = "GBA".equals(authType) ? body.optString("btid").split("@")[0] : body.optString("imsi");
			String msisdn = subscribers.get(imsi);
			if (msisdn == null) {
				return result(NO_SUBSCRIBER);
			}
			user = findUser(msisdn);
			if (user == null) {
				user = newUser(msisdn);
			}
		}
		logins++;
		return newSession(user);
	}

	private JSONObject ckRequest(JSONObject body) throws Exception {
		Session session = sessions.get(body.optString("btid"));
		long sqn = body.optLong("sqn");
		if (session == null) {
			return result(NO_SESSION);
		}
		if (sqn <= session.lastSqn) {
			return result(STALE_SQN);
		}
		if (!mac(session.ks, body.optString("btid") + sqn + body.optString("appid")).equals(body.optString("mac"))) {
			return result(WRONG_MAC);
		}
		session.lastSqn = sqn;
		String token = hex(16);
		tokens.put(token, session.user.passid + "," + body.optString("appid"));
		return result(OK).put("token", token);
	}

	private JSONObject updateKs(JSONObject body) throws Exception {
		Session session = sessions.get(body.optString("btid"));
		if (session == null) {
			return result(NO_SESSION);
		}
		if (body.optLong("sqn") < session.lastSqn) {
			return result(STALE_SQN);
		}
		sessions.remove(body.optString("btid"));
		return newSession(session.user);
	}

	private JSONObject manage(JSONObject body) throws Exception {
		String optype = body.optString("optype");
		String username = body.optString("username");
		User user = findUser(username);
		switch (optype) {
			case "CS":
				sessions.values().removeIf(s -> s.user.passid.equals(body.optString("passid")));
				return result(OK);
			case "BT":
			case "SS":
				lastSmsCode = String.format("%06d", random.nextInt(1000000));
				smsCodes.put(username, lastSmsCode);
				System.out.println("[sso server] SMS code for " + username + ": " + lastSmsCode);
				return result(OK);
			case "VC":
				if (!checkSmsCode(username, body.optString("validcode"))) {
					return result(WRONG_CODE);
				}
				String ticket = hex(8);
				tickets.put(ticket, username);
				return result(OK).put("validcode", ticket);
			case "SC":
				return result(checkSmsCode(username, body.optString("validcode")) ? OK : WRONG_CODE);
			case "UQ":
				return user == null ? result(NO_USER)
						: result(OK).put("ifsetsecuritycode", user.password == null ? "0" : "1");
			case "CP":
				if (user == null) {
					return result(NO_USER);
				}
				if (!body.optString("password").equals(user.password)) {
					return result(WRONG_PASSWORD);
				}
				user.password = body.optString("newpassword");
				return result(OK);
			case "REG":
			case "RP":
				boolean proven = body.has("smscode") ? checkSmsCode(username, body.optString("smscode"))
						: username.equals(tickets.remove(body.optString("validcode")));
				if (!proven) {
					return result(body.has("smscode") ? WRONG_CODE : WRONG_TICKET);
				}
				if ("REG".equals(optype) == (user != null)) {
					return result(user != null ? USER_EXISTS : NO_USER);
				}
				if (user == null) {
					user = newUser(username);
				}
				user.password = body.optString("password");
				return result(OK).put("passid", user.passid);
			default:
				return result(BAD_REQUEST);
		}
	}

	private boolean checkSmsCode(String username, String code) {
		if (code.isEmpty() || !code.equals(smsCodes.get(username))) {
			return false;
		}
		smsCodes.remove(username);
		return true;
	}

	private User findUser(String username) {
		for (User user : users.values()) {
			if (username.equals(user.msisdn) || username.equals(user.email)) {
				return user;
			}
		}
		return null;
	}

	private User newUser(String username) {
		User user = new User();
		user.passid = "P" + hex(6);
		if (username.contains("@")) {
			user.email = username;
		} else {
			user.msisdn = username;
		}
		users.put(user.passid, user);
		return user;
	}

	private JSONObject newSession(User user) throws Exception {
		Session session = new Session();
		session.user = user;
		session.ks = hex(16);
		session.lastSqn = firstSqn;
		String btid = "S" + hex(8);
		sessions.put(btid, session);
		JSONObject answer = result(OK).put("passid", user.passid).put("btid", btid).put("ks", session.ks)
				.put("sqn", session.lastSqn).put("operator", user.msisdn != null ? "CMCC" : "NULL")
				.put("openid", "O" + user.passid);
		if (user.msisdn != null) {
			answer.put("msisdn", user.msisdn);
		}
		if (user.email != null) {
			answer.put("email", user.email);
		}
		return answer;
	}

	private static JSONObject result(int resultCode) {
		return new JSONObject(Collections.singletonMap("resultCode", resultCode));
	}

	private String hex(int bytes) {
		byte[] b = new byte[bytes];
		random.nextBytes(b);
		StringBuilder sb = new StringBuilder();
		for (byte x : b) {
			sb.append(String.format("%02x", x));
		}
		return sb.toString();
	}

	private static String mac(String ks, String data) throws Exception {
		Mac mac = Mac.getInstance("HmacSHA256");
		mac.init(new SecretKeySpec(ks.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
		StringBuilder sb = new StringBuilder();
		for (byte x : mac.doFinal(data.getBytes(StandardCharsets.UTF_8))) {
			sb.append(String.format("%02X", x));
		}
		return sb.toString();
	}
}
