/*
 * Checks helpers outside the service: how PrefsUtil stores numbers, which slots SimOperatorHelper
 * reports, operator checks by IMSI head, username validation and AES round trips in SsoUtils.
 */
package com.cmcc.sso.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.cmcc.proxy.SsoUtils;
import com.cmcc.sso.auth.KeyObject;
import com.cmcc.sso.example.SsoClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void numbersAreStoredAsDecimalStrings() {
		// A long is stored as decimal text, so it reads back as a string. A non-numeric value
		// under n makes getInt return the default 7.
		PrefsUtil.putLong(context, "sqn", 123456789012L);
		assertEquals("123456789012", PrefsUtil.getStringWithTag(context, "sqn", new KeyObject()));
		PrefsUtil.putString(context, "n", "x");
		assertEquals(7, PrefsUtil.getInt(context, "n", 7));
	}

	/**
	 * Sets the device SIMs through SsoClient, then clears SsoUtils' SIM info cache so that
	 * getSimIndex does not answer from the previous case.
	 */
	private int simIndex(String... imsis) {
		new SsoClient().sim(imsis);
		SsoUtils.clearSimInfoCache();
		return new SimOperatorHelper(context).getSimIndex();
	}

	@Test
	public void simIndexNamesTheMatchingSlots() {
		assertEquals(0, simIndex("460021234567890"));
		assertEquals(-1, simIndex("460011234567890"));
		// With two SIMs the results read as slot flags: 1 or 2 when one slot matches, 3 when both
		// do and -1 when neither does. A lone SIM gives 0 or -1.
		assertEquals(1, simIndex("460001234567890", "460011234567891"));
		assertEquals(2, simIndex("460031234567890", "460071234567891"));
		assertEquals(3, simIndex("460001234567890", "460021234567891"));
		assertEquals(-1, simIndex("460011234567890", "460031234567891"));
		assertEquals(-1, simIndex());
	}

	@Test
	public void operatorsAreToldByTheImsiHead() {
		assertTrue(SimOperatorHelper.isCmcc("460071234567890"));
		assertTrue(SimOperatorHelper.isCucc("460091234567890"));
		assertTrue(SimOperatorHelper.isCtcc("460111234567890"));
		assertFalse(SimOperatorHelper.isCmcc("4600"));
	}

	@Test
	public void usernameIsAMobileNumberOrAnEmail() {
		assertTrue(ValidationUtils.isValidUsername("13800000000"));
		assertTrue(ValidationUtils.isValidUsername("a.b@example.com"));
		assertFalse(ValidationUtils.isValidUsername("23800000000"));
		assertFalse(ValidationUtils.isValidUsername("1380000000"));
		assertFalse(ValidationUtils.isValidUsername("ab@"));
		assertFalse(ValidationUtils.isValidUsername(null));
	}

	@Test
	public void aesEncryptionHidesEqualTextsAndIsReversed() {
		String key = "0123456789abcdef";
		String first = SsoUtils.aesEncrypt(key, "13800138000");
		String second = SsoUtils.aesEncrypt(key, "13800138000");
		// The two ciphertexts of the same text differ, so each call adds a random element, yet
		// both decrypt to the original.
		assertNotEquals(first, second);
		assertEquals("13800138000", SsoUtils.aesDecrypt(key, first));
		assertEquals("13800138000", SsoUtils.aesDecrypt(key, second));
	}
}
