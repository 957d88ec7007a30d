/*
 * Robolectric tests of AuthHelper's sqn and btid bookkeeping. Before each test, a user with passid
 * p1 is stored with a manual UP login. Cases are set up by writing sqn values straight through
 * PrefsUtil, under the username key and the passid key.
 */
package com.cmcc.sso.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.cmcc.sso.utils.AuthType;
import com.cmcc.sso.utils.PrefsUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AuthHelperTest
{
    private static final String USER = "13800000001";
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void storeUser()
    {
        KeyHandlerNative.storeKey(context, "p1", USER, "btid1", "ks1");
        AuthHelper.saveUserInfo(context, USER, "p1", false, -1, "mannal", AuthType.SSO_AUTH_TYPE_NUM_UP);
        AuthHelper.updateUserCache(context, "p1", USER, "", "CMCC", "");
    }

    @Test
    public void nextSqnNeedsTheCorrectionPrefixAndSixDigits()
    {
        // With a last sqn of 123456 and a correction base of 123400, the next sqn is 123457.
        // Moving the base to 124000 makes getNextSqn return Long.MAX_VALUE.
        AuthHelper.updateBtidSqnAll(context, USER, 123456);
        AuthHelper.correctSqn(context, USER, 123400);
        assertEquals(123457, AuthHelper.getNextSqn(context, USER));
        AuthHelper.correctSqn(context, USER, 124000);
        assertEquals(Long.MAX_VALUE, AuthHelper.getNextSqn(context, USER));
        // Five-digit sqns under both keys make getNextSqn return 0 and rewrite the username's
        // entry to "0".
        PrefsUtil.putLong(context, USER, 99999);
        PrefsUtil.putLong(context, "p1", 99999);
        assertEquals(0, AuthHelper.getNextSqn(context, USER));
        assertEquals("0", PrefsUtil.getString(context, USER, null));
    }

    @Test
    public void passidSqnWinsUnlessUsernameSqnIsSlightlyAhead()
    {
        // A passid sqn of 200000 with a username sqn of 200010 gives 200011. With a username sqn
        // of 210000, the passid's value is used instead, giving 200001.
        AuthHelper.correctSqn(context, USER, 200000);
        PrefsUtil.putLong(context, "p1", 200000);
        PrefsUtil.putLong(context, USER, 200010);
        assertEquals(200011, AuthHelper.getNextSqn(context, USER));
        PrefsUtil.putLong(context, USER, 210000);
        assertEquals(200001, AuthHelper.getNextSqn(context, USER));
    }

    @Test
    public void btidIsKeptPerUserAndPerSimForAutoLogin()
    {
        // The first update binds btid1 to the user. The second, with a null username and simId 1,
        // stores a btid for that SIM alone, and SIM 2 reads none.
        AuthHelper.updateBtidSqn(context, USER, null, "btid1", 100001, -1);
        assertEquals("btid1", AuthHelper.readBtid(context, USER, null, -1));
        assertEquals("100001", AuthHelper.readSqn(context, USER, "p1", -1));
        AuthHelper.updateBtidSqn(context, null, null, "autoBtid", 100002, 1);
        assertEquals("autoBtid", AuthHelper.readBtid(context, null, null, 1));
        assertNull(AuthHelper.readBtid(context, null, null, 2));
    }
}
