package com.cmcc.sso.example;

import com.cmcc.sso.auth.AuthHelper;
import com.cmcc.sso.stub.SsoServerStub;
import com.cmcc.sso.utils.PrefsUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The client app, run by "mvn -B -ntp test -Dtest=Example -Dexample=FILE": starts the SSO server
 * stand-in, sets up the device and sends SsoService the commands of FILE, printing
 * "<commandid> -> <result JSON>" for each.
 *
 * FILE holds a line a step. A command is "<commandid> key=value ...", where ${name} stands for
 * the last value of that field in an earlier result and ${smscode} for the last SMS code that the
 * server sent. Settings: "sim [IMSI [IMSI2]]" (the SIMs in slots 1 and 2, none when no IMSI),
 * "datasim 1|2" (the default data SIM), "gba on|off|silent" (the device's GBA service; silent:
 * one that never connects), "network wap|wifi|none", "subscriber IMSI MSISDN" and
 * "user USERNAME PASSWORD" (known to the server), "firstsqn N" (the sqn of the server's new
 * sessions), "pending APPID TRACEID MESSAGEID [norecord]" (what a data-SMS login cut off before
 * its answer leaves behind: the pending authn cache and, unless norecord, its traceid record),
 * "restart" (the service stops and starts again).
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

	@Test
	public void run() throws Exception {
		SsoServerStub server = new SsoServerStub();
		SsoClient.useServer(server.url());
		SsoClient client = new SsoClient();
		Map<String, String> values = new HashMap<>();
		boolean bound = false;
		// The file comes from the system property "example", with example/commands.txt as the
		// fallback.
		for (String line : Files.readAllLines(Paths.get(System.getProperty("example", "example/commands.txt")))) {
			String[] words = line.trim().split("\\s+");
			// Trimming and splitting a blank line gives one empty word, so blank lines land here
			// too.
			if (words[0].isEmpty() || words[0].startsWith("#")) {
				continue;
			}
			// A first word that is not all digits names a setting. Settings are echoed as "# line"
			// and never sent to the service.
			if (!words[0].matches("\\d+")) {
				switch (words[0]) {
					case "sim":
						client.sim(Arrays.copyOfRange(words, 1, words.length));
						break;
					case "datasim":
						client.dataSim(Integer.parseInt(words[1]));
						break;
					case "gba":
						client.gba(words[1]);
						break;
					case "pending":
						// Builds the cache value in the same layout that DataSmsAuth.request
						// writes: HS, "-", appid, traceid, messageId and the time in ms, joined by
						// ten '&'.
						PrefsUtil.putString(client.app, AuthHelper.AUTHN_CACHE, "HS&&&&&&&&&&-&&&&&&&&&&" + words[1]
								+ "&&&&&&&&&&" + words[2] + "&&&&&&&&&&" + words[3] + "&&&&&&&&&&" + System.currentTimeMillis());
						// With norecord only the cache is written, so no traceid record points at
						// the messageId.
						if (words.length < 5 || !"norecord".equals(words[4])) {
							PrefsUtil.putString(client.app, AuthHelper.AUTHN_RECORD + words[2], words[3]);
						}
						break;
					case "network":
						client.network(words[1]);
						break;
					case "subscriber":
						server.addSubscriber(words[1], words[2]);
						break;
					case "user":
						server.addUser(words[1], words[2]);
						break;
					case "firstsqn":
						server.firstSqn = Long.parseLong(words[1]);
						break;
					case "restart":
						// Unbind runs only after a bind, because the controller and dao exist only
						// then.
						if (bound) {
							client.unbind();
						}
						client.bind();
						bound = true;
						break;
					default:
						throw new IllegalArgumentException("unknown setting: " + line);
				}
				System.out.println("# " + line.trim());
				continue;
			}
			// The service is bound lazily at the first command, so settings given before it apply
			// before onCreate.
			if (!bound) {
				client.bind();
				bound = true;
			}
			// Refreshed before every command so that ${smscode} is the newest code the server
			// sent.
			values.put("smscode", server.lastSmsCode);
			String[] fields = new String[words.length - 1];
			for (int i = 1; i < words.length; i++) {
				fields[i - 1] = substitute(words[i], values);
			}
			JSONObject result = client.send(Integer.parseInt(words[0]), fields);
			System.out.println(words[0] + " -> " + result);
			// Every field of the result overwrites earlier ones, so ${name} always means the
			// latest value.
			for (Iterator<String> keys = result.keys(); keys.hasNext(); ) {
				String key = keys.next();
				values.put(key, result.optString(key));
			}
		}
		client.unbind();
		server.stop();
	}

	private static String substitute(String field, Map<String, String> values) {
		// A name with no value becomes the text "null". quoteReplacement keeps any '$' or '\' in a
		// value literal. For example, "user=${username}" with username=abc gives "user=abc".
		Matcher m = Pattern.compile("\\$\\{(\\w+)}").matcher(field);
		StringBuffer out = new StringBuffer();
		while (m.find()) {
			m.appendReplacement(out, Matcher.quoteReplacement(String.valueOf(values.get(m.group(1)))));
		}
		return m.appendTail(out).toString();
	}
}
