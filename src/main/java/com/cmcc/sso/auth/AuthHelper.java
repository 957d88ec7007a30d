/*
 * Keeps per-user single-sign-on state in shared preferences and picks the authentication channel
 * for the current network and SIM. A JSON array under "username" holds one entry per logged-in
 * user: username, passid, simId, master-phone and auto-login flags, and the login and authn types.
 * A second JSON array under "userids" maps each passid to its msisdn, email, operator and openid.
 * Per-identifier values ("btid______sqn" strings, sqn counters, correction values) are stored
 * under keys built from a passid, which lookups by any identifier first resolve through
 * getPassidByKey. Preference-stored locks hold the owning package name, and getSqnForUser,
 * getNextSqn and updateBtidSqnAll take them around their reads and writes. The static gbaEnabled
 * flag steers getAuthChannel.
 */
package com.cmcc.sso.auth;

import android.content.Context;
import android.text.TextUtils;

import com.cmcc.proxy.GbaHelper;
import com.cmcc.proxy.SsoUtils;
import com.cmcc.sso.core.LegacyCache;
import com.cmcc.sso.config.SsoConfig;
import com.cmcc.sso.utils.AuthType;
import com.cmcc.sso.utils.Logger;
import com.cmcc.sso.utils.PrefsUtil;
import com.cmcc.sso.utils.SimOperatorHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static, and every method reads or writes shared preferences through PrefsUtil,
 * so callers share state through storage rather than through instances.
 */
public final class AuthHelper
{
    /** The pending data-SMS authn result, and the prefix of its traceid record. */
    public static final String AUTHN_CACHE = "KS_AUTHN_RESULT_CACHE";
    public static final String AUTHN_RECORD = "AUTHN_RECORD_";

    /**
     * Process-wide switch read only by getAuthChannel; disableGba and enableGba flip it. It starts
     * true, so GBA is tried until disableGba runs.
     */
    private static boolean  gbaEnabled  = true;

    /**
     * Tries the channels in a fixed order: no network gives "disabled", then "gba", "wap",
     * "wapInWifi", "datasms", and finally "mannal". Each call returns one of those six strings,
     * and the result feeds resolveLoginChannel as its ssoAuthType.
     */
    public static String getAuthChannel(Context context)
    {
        String ssoAuthType;

        // network type 1 means no usable network
        if (1 == SsoUtils.getNetworkType(context))
        {
            Logger.debug("network disabled.");
            return "disabled";
        }

        if (gbaEnabled && GbaHelper.isGbaAvailable(context))
        {
            Logger.debug("gba type.");
            ssoAuthType = "gba";
        }
        else
        {
            // GBA state is refreshed only on this path, that is when GBA was switched off or
            // reported unavailable, before the WAP checks run.
            GbaHelper.refresh(context);
            if (isWapAvailable(context))
            {
                Logger.debug("wap type.");
                ssoAuthType = "wap";
            }
            else if (isWifiWapAvailable(context))
            {
                Logger.debug("support non cmcc wap type.");
                ssoAuthType = "wapInWifi";
            }
            else if (SsoUtils.isSimOperatorMatch(context, -1))
            {
                Logger.debug("smshttp type.");
                ssoAuthType = "datasms";
            }
            else
            {
                Logger.debug("UP type.");
                ssoAuthType = "mannal";
            }
        }

        return ssoAuthType;
    }

    /**
     * Reads the combined "btid______sqn" value and keeps the text before the last separator. For
     * example "ABC______100123" gives "ABC". A missing value, one without the separator, or one
     * that starts with it (empty btid, index 0) all give null.
     */
    public static String readBtid(Context context, String username,
            String passid, int simId)
    {
        String btidValue = getBtidWithFallback(context, username, passid, simId);
        Logger.info("read btid, uname " + username + ", passid " + passid
                + ", " + btidValue);

        if (null != btidValue && btidValue.lastIndexOf("______") > 0)
        {
            return btidValue.substring(0, btidValue.lastIndexOf("______"));
        }

        return null;
    }

    /**
     * A null or empty username maps to the shared auto-login key, suffixed with "_simId_N" only
     * when simId is 0 or more. A named user always maps to "BTID_" plus the name, so simId is
     * ignored and each named user has one slot across SIMs. For example, (null, 1) gives the
     * auto-login key plus "_simId_1", and ("u1", 1) gives "BTID_u1".
     */
    private static String getBtidKey(String username, int simId)
    {
        if (TextUtils.isEmpty(username))
        {
            String key = "BTID_" + "auto______login______accout______btid______key";
            if (simId >= 0)
            {
                key += "_simId_" + simId;
            }

            return key;
        }

        return "BTID_" + username;
    }

    /**
     * Scans the user array for valid entries whose simId equals operatorIndex. A match whose
     * username has no "@" (or is empty) ends the scan, so a phone-style user wins over email
     * users. If only email-style users match, the last of them is returned. optInt gives 0 for a
     * missing simId, so such entries match index 0. isUserValid can delete invalid entries from
     * preferences while this loop walks its own parsed copy.
     */
    public static JSONObject findUserBySim(Context context, int operatorIndex)
    {
        JSONObject result = null;
        try
        {
            String userArrayStr = PrefsUtil.getString(context, "username", null);
            if (TextUtils.isEmpty(userArrayStr))
            {
                return null;
            }

            JSONArray jArray = new JSONArray(userArrayStr);
            for (int i = 0; i < jArray.length(); i++)
            {
                JSONObject obj = jArray.getJSONObject(i);
                String msisdn = obj.optString("username");
                if (operatorIndex == obj.optInt("simId") && isUserValid(context, obj))
                {
                    result = obj;
                    if (TextUtils.isEmpty(msisdn) || !msisdn.contains("@"))
                    {
                        break;
                    }
                }
            }
            
            return result;
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        
        return result;
    }

    /**
     * Only clears the flag. Unlike enableGba, it does not refresh GbaHelper.
     */
    public static void disableGba()
    {
        Logger.debug("disable gba!");
        gbaEnabled = false;
    }

    /**
     * Clears the lock by writing an empty string, whichever package holds it. The synchronized
     * modifier orders calls only among threads of this process that use this class.
     */
    public static synchronized void releaseAuthnLock(Context context,
            String passid)
    {
        if (!TextUtils.isEmpty(passid))
        {
            Logger.info("release authn lock");
            PrefsUtil.putString(context, "authnLock" + passid, "");
        }
    }

    /**
     * Stored under "lastUpdateKsTime" plus passid. getLastUpdateKsTime reads it back, and clearKs
     * writes 0 here.
     */
    public static void saveLastUpdateKsTime(Context context, String passid,
            long time)
    {
        PrefsUtil.putLong(context, "lastUpdateKsTime" + passid, time);
    }

    /**
     * Writes "btid______sqn" under the BTID keys of both the passid and the key, for the given
     * simId. When a stored username exists for the passid, it replaces the key, so the second
     * write goes to the canonical username slot. A passid resolved from the key is used when none
     * is passed.
     */
    public static void updateBtidSqn(Context context, String key,
            String passid, String btid, long sqn, int simId)
    {
        if (TextUtils.isEmpty(passid))
        {
            passid = getPassidByKey(context, key);
        }
        String username = getUsernameByKey(context, passid);
        if (!TextUtils.isEmpty(username))
        {
            key = username;
        }
        Logger.info("update btid sqn : " + btid + "______" + sqn);

        // When both passid and key are empty, these two writes land on the same auto-login key for
        // simId.
        PrefsUtil.putString(context, getBtidKey(passid, simId), btid + "______"
                + sqn);
        PrefsUtil.putString(context, getBtidKey(key, simId), btid + "______"
                + sqn);

        // Decides whether the sim-less (-1) keys are also written. This happens for SIM 0 or a
        // single IMSI, for a dual-IMSI device where one IMSI matches the operator (unless
        // allowAll), or when the current IMSI equals the one for simId.
        boolean updateAutoLogin = false;
        String imsiList = SsoUtils.getImsiList(context);
        if (!TextUtils.isEmpty(imsiList) && simId >= 0)
        {
            if (simId == 0 || !imsiList.contains(","))
            {
                updateAutoLogin = true;
            }
            else
            {
                String[] imsis = imsiList.split(",");
                if (!SsoConfig.allowAll
                        && (SimOperatorHelper.isMatchedOperator(imsis[0])
                        || SimOperatorHelper.isMatchedOperator(imsis[1])))
                {
                    updateAutoLogin = true;
                }
                else
                {
                    String imsi = SsoUtils.getImsi(context);
                    if (!TextUtils.isEmpty(imsi))
                    {
                        // simIds 1 and 2 map to the first and second IMSI. For example, with list
                        // "a,b", simId 2 and current IMSI "b", imsis[1] equals "b", so the
                        // sim-less keys are written.
                        updateAutoLogin = imsi.equals(imsis[simId - 1]);
                    }
                }
            }
        }

        // also store under the auto-login keys that are not bound to a sim
        if (updateAutoLogin)
        {
            PrefsUtil.putString(context, getBtidKey(key, -1), btid + "______"
                    + sqn);
            PrefsUtil.putString(context, getBtidKey(passid, -1), btid + "______"
                    + sqn);
        }

    }

    /**
     * Records that msisdn and email now belong to passid, in two steps. First the user array drops
     * entries whose username is this msisdn or email under a different passid. Then the userids
     * array is updated so each msisdn or email points to one passid. passid must be non-null,
     * because equals is called on it.
     */
    public static void updateUserCache(Context context, String passid,
            String msisdn, String email, String operator, String openid)
    {
        JSONObject obj;

        try
        {
            String cacheStr = PrefsUtil.getString(context, "username", null);
            if (!TextUtils.isEmpty(cacheStr))
            {
                JSONArray cacheArray = new JSONArray();
                JSONArray array = new JSONArray(cacheStr);
                for (int i = 0; i < array.length(); i++)
                {
                    obj = array.getJSONObject(i);
                    String username = obj.optString("username");
                    // Reads as: empty username, or a username that equals neither msisdn nor
                    // email. Such entries are kept unchanged. Entries that fail this test are kept
                    // only if they have the same passid.
                    if (TextUtils.isEmpty(username) || 
                            !username.equals(msisdn) && !username.equals(email))
                    {
                        cacheArray.put(obj);
                        continue;
                    }
                    if (passid.equals(obj.optString("passid")))
                    {
                        cacheArray.put(obj);
                    }
                }
                PrefsUtil.putString(context, "username", cacheArray.toString()); 
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        
        JSONArray useridsCache = getUserIdsCache(context);
        boolean insertNeeded = true;
        // Other passids lose a matching msisdn or email (blanked, not removed). Every entry with
        // this passid is overwritten with all four fields. An entry without a "passid" string
        // throws in getString and is skipped by the catch.
        for(int i = 0; i < useridsCache.length(); i++)
        {
            try
            {
                obj = useridsCache.getJSONObject(i);
                if (!passid.equals(obj.getString("passid")))
                {
                    if (!TextUtils.isEmpty(msisdn) && msisdn.equals(obj.optString("msisdn")))
                    {
                        Logger.info("cache msisdn found, cleaning...");
                        obj.put("msisdn", "");
                    }
                    if (!TextUtils.isEmpty(email) && email.equals(obj.optString("email")))
                    {
                        Logger.info("cache email found, cleaning...");
                        obj.put("email", "");
                    }
                    continue;
                }
                obj.put("msisdn", msisdn);
                obj.put("email", email);
                obj.put("operator", operator);
                obj.put("openid", openid);
                insertNeeded = false;
                Logger.info("userids cache found, updating...");
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
        // No entry had this passid, so a new one is appended. If building it fails, the method
        // returns without writing userids at all.
        if (insertNeeded)
        {
            Logger.info("userids cache not found, insert a new one");
            obj = new JSONObject();
            try
            {
                obj.put("passid", passid);
                obj.put("msisdn", msisdn);
                obj.put("email", email);
                obj.put("operator", operator);
                obj.put("openid", openid);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
                return;
            }
            useridsCache.put(obj);
        }
        PrefsUtil.putString(context, "userids", useridsCache.toString());
    }

    /**
     * Inserts or updates the user entry matched by exact username, then, for a master phone,
     * clears the master flag on email-style users. A matched entry missing "isMasterPhone" or
     * "simId" makes getBoolean or getInt throw, and the catch abandons the whole save.
     */
    public static void saveUserInfo(Context context, String username,
            String passid, boolean isMasterPhone, int simId,
            String loginType, AuthType ssoAuthType)
    {

        try
        {
            JSONArray jArray = null;
            JSONObject obj = null;
            String userArrayStr = PrefsUtil.getString(context, "username", null);
            if (!TextUtils.isEmpty(userArrayStr))
            {
                jArray = new JSONArray(userArrayStr);
                Logger.info("BEFORE UPDATE USER INFO: " + jArray.toString());

                int i = 0;
                for (i = 0; i < jArray.length(); i++)
                {
                    obj = jArray.getJSONObject(i);
                    if (!username.equals(obj.optString("username")))
                    {
                        continue;
                    }

                    boolean originMasterPhoneValue = obj.getBoolean("isMasterPhone");
                    boolean originVisibleValue = obj.optBoolean("canbeuseforautologin");
                    int oriSimIndex = obj.getInt("simId");
                    // Auto-login is kept only when the entry was master or auto-login before, this
                    // save is not master, and the stored simId is at least 0. Example: stored
                    // master with simId 1, saved now as non-master with simId -1, gives auto-login
                    // true and simId stays 1. A new master save gives false and simId is
                    // overwritten.
                    if ((originMasterPhoneValue || originVisibleValue)
                            && !isMasterPhone && oriSimIndex >= 0)
                    {
                        originVisibleValue = true;
                    }
                    else
                    {
                        originVisibleValue = false;
                    }
                    obj.put("username", username);
                    obj.put("passid", passid);
                    obj.put("isMasterPhone", isMasterPhone);

                    if (!originVisibleValue)
                    {
                        obj.put("simId", simId);
                    }
                    obj.put("logintype", loginType);
                    obj.put("authntype", ssoAuthType.name());
                    obj.put("canbeuseforautologin", originVisibleValue);
                    break;
                }

                // i reaches the array length only when no entry matched, because a match breaks
                // out early.
                if (i >= jArray.length())
                {
                    // New entries get no "canbeuseforautologin" field, which optBoolean later
                    // reads as false.
                    obj = new JSONObject();
                    obj.put("username", username);
                    obj.put("passid", passid);
                    obj.put("isMasterPhone", isMasterPhone);
                    obj.put("simId", simId);
                    obj.put("logintype", loginType);
                    obj.put("authntype", ssoAuthType.name());
                    jArray.put(obj);
                    Logger.info("AFTER INSERT USER INFO: " + jArray.toString());
                }

                Logger.info("AFTER UPDATE USER INFO: " + jArray.toString());
                PrefsUtil.putString(context, "username", jArray.toString());
            }
            else
            {
                obj = new JSONObject();
                obj.put("username", username);
                obj.put("passid", passid);
                obj.put("isMasterPhone", isMasterPhone);
                obj.put("simId", simId);
                obj.put("logintype", loginType);
                obj.put("authntype", ssoAuthType.name());
                jArray = new JSONArray();
                jArray.put(obj);
                Logger.info("AFTER UPDATE USER INFO: " + jArray.toString());
                PrefsUtil.putString(context, "username", jArray.toString());
            }

            // Re-reads the array just written. Only users whose name contains "@" lose the master
            // flag, so other phone-style users keep theirs.
            if (isMasterPhone)
            {
                String userStr = PrefsUtil.getString(context, "username", null);
                jArray = TextUtils.isEmpty(userStr) ? null : new JSONArray(userStr);
                if ((null != jArray) && (jArray.length() > 0))
                {
                    for (int j = 0; j < jArray.length(); j++)
                    {
                        JSONObject userObj = jArray.getJSONObject(j);
                        String objUserName = userObj.optString("username");
                        if (!username.equals(objUserName) && objUserName.contains("@"))
                        {
                            userObj.put("isMasterPhone", false);
                        }
                    }
                }
                if (jArray == null)
                    jArray = new JSONArray();
                PrefsUtil.putString(context, "username", jArray.toString());
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Returns true when the caller now owns the lock and should release it. It returns false for
     * empty arguments or when this package already holds the lock, so nested callers do not
     * release a lock they did not take. Channels rejected by isValidChannel return true without
     * any lock being written.
     */
    public static synchronized boolean acquireAuthnLock(Context context,
            String authnType, String passid)
    {
        if (TextUtils.isEmpty(passid) || TextUtils.isEmpty(authnType))
        {
            return false;
        }

        // the lock is shared between apps through the stored package name
        if (isValidChannel(authnType))
        {
            String packageName = PrefsUtil.getString(context, "authnLock" + passid, "");
            if (!TextUtils.isEmpty(packageName) && packageName.equals(context.getPackageName()))
            {
                return false;
            }

            // Polls once a second. The count runs 1 to 20 with one sleep each, so the wait is
            // about 20 seconds before the lock is taken anyway. The method is synchronized while
            // it sleeps, so the other synchronized methods of this class wait as well.
            int count = 1;
            while (!TextUtils.isEmpty(packageName))
            {
                if (count > 20)
                {
                    break;
                }

                Logger.debug("get authn lock failed..., count: "
                        + (++count));
                try
                {
                    Thread.sleep(1000L);
                }
                catch (Exception e)
                {
                }
                packageName = PrefsUtil.getString(context, "authnLock" + passid, "");
            }

            if (!TextUtils.isEmpty(packageName))
            {
                Logger.warn("waiting for authn lock failed, force authn starting...");
            }
            else
            {
                Logger.info("getting authn lock success...");
            }

            // Written whether the wait succeeded or timed out, so a lock held too long by another
            // package is overwritten.
            PrefsUtil.putString(context, "authnLock" + passid, context.getPackageName());
        }

        return true;
    }

    /**
     * A user is valid when KeyHandlerNative returns a non-null key for its passid. After
     * migration, its username, email or msisdn also counts. An invalid user is deleted from the
     * user array as a side effect, so every lookup that calls this prunes stale entries.
     */
    private static boolean isUserValid(Context context, JSONObject userObj)
    {
        if (userObj != null)
        {
            String passid = userObj.optString("passid");
            if (!TextUtils.isEmpty(passid) && KeyHandlerNative.lookupKey(context, passid) != null)
            {
                return true;
            }

            if (LegacyCache.isMigrated())
            {
                String username = userObj.optString("username");
                String email = userObj.optString("email");
                String phone = userObj.optString("msisdn");
                if (!TextUtils.isEmpty(username) && KeyHandlerNative.lookupKey(context, username) != null)
                {
                    return true;
                }
                if (!TextUtils.isEmpty(email) && KeyHandlerNative.lookupKey(context, email) != null)
                {
                    return true;
                }
                if (!TextUtils.isEmpty(phone) && KeyHandlerNative.lookupKey(context, phone) != null)
                {
                    return true;
                }
            }

            Logger.error("user doesn't exists, passid: "
                    + userObj.optString("passid"));
            // An entry with an empty passid is not removed, because removeUserByPassid ignores
            // empty passids.
            removeUserByPassid(context, userObj.optString("passid"));
        }

        return false;
    }

    /**
     * Exact, case-sensitive match against five upper-case codes: GBA, HS and the three WP
     * variants.
     */
    public static boolean isGbaChannel(String authType)
    {
        return "GBA".equals(authType) || "WP".equals(authType)
                || "CT_WP".equals(authType) || "CU_WP".equals(authType)
                || "HS".equals(authType);
    }

    /**
     * Returns -1 when nothing was saved, which is distinct from the 0 that clearKs writes.
     */
    public static long getLastUpdateKsTime(Context context, String passid)
    {
        return PrefsUtil.getLong(context, "lastUpdateKsTime" + passid, -1L);
    }

    /**
     * Passes null as the username, so with an empty passid the lookup reads the auto-login key for
     * simId. Returns the text after the last separator (6 is its length). For example
     * "ABC______100123" gives the string "100123", not parsed.
     */
    public static String readSqn(Context context, String username, String passid, int simId)
    {
        String btid = getBtidWithFallback(context, null, passid, simId);
        Logger.info("read sqn, uname " + null + ", passid "
                + passid + ", " + btid);
        String subStr = null;
        if (null != btid && btid.lastIndexOf("______") > 0)
        {
            subStr = btid.substring(btid.lastIndexOf("______") + 6);
        }

        return subStr;
    }

    /**
     * Needs a ready SIM and network type 4, plus allowAll or a supported operator.
     * isWifiWapAvailable requires any other network type, so at most one of the two is true for a
     * given network type.
     */
    public static boolean isWapAvailable(Context context)
    {
        if (SsoUtils.isSimReady(context) && 4 == SsoUtils.getNetworkType(context))
        {
            return SsoConfig.allowAll || new SimOperatorHelper(context).isSupported();
        }

        return false;
    }

    /**
     * Saves the correction sqn that getNextSqn compares against. It is stored only when the user
     * resolves to a passid and sqn has at least six digits (100000 or more).
     */
    public static boolean correctSqn(Context context, String username, long sqn)
    {
        boolean setSqn = false;
        if (!TextUtils.isEmpty(username))
        {
            String passid = getPassidByKey(context, username);
            if (!TextUtils.isEmpty(passid) && sqn >= 100000)
            {
                PrefsUtil.putLong(context, "SQN_FOR_CORRECT_" + passid, sqn);
                setSqn = true;
            }
        }

        return setSqn;
    }

    /**
     * True when username is itself the passid, or when it resolves to that passid through
     * getPassidByKey. An empty username, an unresolved one, or a null passid gives false.
     */
    public static boolean isSameUser(Context context, String username,
            String passid)
    {
        boolean equals = false;
        Logger.info("cacheUsername: " + username);
        Logger.info("passid: " + passid);
        if (!TextUtils.isEmpty(username))
        {
            if (username.equals(passid))
            {
                equals = true;
            }
            else
            {
                String cachePassid = getPassidByKey(context, username);
                Logger.info("cachePassid: " + cachePassid);
                if (!TextUtils.isEmpty(cachePassid))
                {
                    equals = cachePassid.equals(passid);
                }
            }
        }

        return equals;
    }

    /**
     * Decides whether acquireAuthnLock uses a lock for the channel. channel must be non-null,
     * because equals is called on it.
     */
    public static boolean isValidChannel(String channel)
    {
        return channel.equals("WP") || channel.equals("CU_WP")
                || channel.equals("CT_WP") || channel.equals("HS")
                || channel.equals("UP")
                || channel.equals("DUP") || channel.equals("GBA")
                || channel.equals("UPD_KS");
    }

    /**
     * Resolves passid from username when it is missing. A named username that resolves to no
     * passid yields null without reading anything. Otherwise it tries the passid key, then the
     * username key, and for SIM 0 the plain auto-login key.
     */
    private static String getBtidWithFallback(Context context, String username, 
            String passid, int sim)
    {
        if (TextUtils.isEmpty(passid))
        {
            passid = getPassidByKey(context, username);
        }
        
        String btid = null;
        if (!TextUtils.isEmpty(passid) || TextUtils.isEmpty(username))
        {
            btid = PrefsUtil.getString(context, getBtidKey(passid, sim), null);
            if (TextUtils.isEmpty(btid))
            {
                btid = PrefsUtil.getString(context, getBtidKey(username, sim), null);
            }
            // still nothing for SIM 0 without a passid: the auto-login key bound to no sim
            if (TextUtils.isEmpty(btid) && sim == 0 && TextUtils.isEmpty(passid))
            {
                // Example: no username, no passid, sim 0. The first two reads both hit the
                // auto-login key with "_simId_0", and this read tries the auto-login key without a
                // suffix.
                btid = PrefsUtil.getString(context, getBtidKey(null, -1), null);
            }
        }
        
        return btid;
    }

    /**
     * Uses wall-clock milliseconds from System.currentTimeMillis.
     */
    public static void saveLastUpdateKsTimeNow(Context context, String passid)
    {
        PrefsUtil.putLong(context, "lastUpdateKsTime" + passid, System.currentTimeMillis());
    }

    /**
     * Rewrites one user's sqn everywhere: the btid keys and the raw identifier keys that hold the
     * sqn counter. Calling it with 0 resets the user, as getSqnForUser, getNextSqn and
     * clearUserCache do. A btid from KeyHandlerNative is preferred, and stored btids are used when
     * it is empty.
     */
    public static void updateBtidSqnAll(Context context, String username,
            long sqn)
    {
        if (!TextUtils.isEmpty(username))
        {
            String passid;
            int sim = getSimIndexByUser(context, username);
            String nativeBtid = KeyHandlerNative.getNativeBtid(context, username);
            Logger.info("native btid for update btidsqn: " + nativeBtid);
            // Users on the master or auto-login list also share the unnamed auto-login btid for
            // their SIM, so that slot gets the new sqn too, reusing its stored btid when needed.
            if (isUsernameInList(context, username))
            {
                if (TextUtils.isEmpty(nativeBtid))
                {
                    nativeBtid = readBtid(context, null, null, sim);
                }
                updateBtidSqn(context, null, null, nativeBtid,
                        sqn, sim);
            }
            if (TextUtils.isEmpty(nativeBtid))
            {
                nativeBtid = readBtid(context, username, null, sim);
            }
            updateBtidSqn(context, username, null, nativeBtid, sqn, sim);
            passid = getPassidByKey(context, username);
            String storedUsername = getUsernameByKey(context, passid);
            String phone = getMsisdnByKey(context, passid);
            String email = getEmailByKey(context, passid);
            if (!TextUtils.isEmpty(storedUsername))
            {
                username = storedUsername;
            }

            // The user lock is taken only when a passid exists. It is released only if this call
            // obtained it, because acquireUserLock returns false when this package already holds
            // it.
            boolean locked = false;
            try
            {
                if (!TextUtils.isEmpty(passid))
                {
                    locked = acquireUserLock(context, passid);
                }

                if (!TextUtils.isEmpty(passid))
                {
                    // The sqn counter is stored directly under each identifier as a key.
                    // getSqnForUser reads the passid and username entries back.
                    PrefsUtil.putLong(context, passid, sqn);
                }
                if (!TextUtils.isEmpty(email))
                {
                    PrefsUtil.putLong(context, email, sqn);
                }
                if (!TextUtils.isEmpty(phone))
                {
                    PrefsUtil.putLong(context, phone, sqn);
                }
                PrefsUtil.putLong(context, username, sqn);
            }
            finally
            {
                if (locked && !TextUtils.isEmpty(passid))
                {
                    releaseUserLock(context, passid);
                }
            }
        }
    }

    public static boolean isWifiWapAvailable(Context context)
    {
        if (SsoUtils.isSimReady(context) && 4 != SsoUtils.getNetworkType(context)
                && SsoUtils.isMobileDataEnabled(context))
        {
            return SsoConfig.allowAll || new SimOperatorHelper(context).isSupported();
        }

        return false;
    }

    public static boolean saveBtidForCorrect(Context context, String key, String btid)
    {
        boolean setBtid = false;
        if (!TextUtils.isEmpty(key))
        {
            String passid = getPassidByKey(context, key);
            if (TextUtils.isEmpty(passid))
            {
                Logger.warn("passid for setting btid for correct is null");
            }
            else
            {
                Logger.info("SAVING btid for correct: PASSID: " + passid
                        + ", BTID: " + btid);
                PrefsUtil.putString(context, "BTID_FOR_CORRECT_" + passid, btid);
                setBtid = true;
            }
        }

        return setBtid;
    }

    public static boolean isWapChannel(String channel)
    {
        return "WP".equals(channel) || "CT_WP".equals(channel) || "CU_WP".equals(channel);
    }

    /**
     * Returns the simId of the first entry whose username, passid, email or msisdn equals key. It
     * gives -1 when the field is missing, nothing matches, the key is empty or the JSON cannot be
     * parsed. isUserValid is not called, so entries are matched without the native-key check.
     */
    public static int getSimIndexByUser(Context context, String key)
    {
        if (!TextUtils.isEmpty(key))
        {
            try
            {
                String jsonStr = PrefsUtil.getString(context, "username", null);
                if (!TextUtils.isEmpty(jsonStr))
                {
                    JSONArray jArray = new JSONArray(jsonStr);
                    for (int i = 0; i < jArray.length(); i++)
                    {
                        JSONObject obj = jArray.getJSONObject(i);
                        String username = obj.optString("username");
                        String passid = obj.optString("passid");
                        String email = obj.optString("email");
                        String msisdn = obj.optString("msisdn");

                        if (key.equals(username) || key.equals(passid) || key.equals(email)
                                || key.equals(msisdn))
                        {
                            return obj.optInt("simId", -1);
                        }
                    }
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }


        return -1;
    }

    /**
     * The checks use substring matching; a plain "wap" is not matched by the "wap" inside
     * "wapInWifi".
     */
    public static String resolveLoginChannel(Context context, String ssoAuthType,
            String loginChannel)
    {
        Logger.debug("loginChannel is " + loginChannel);
        // Missing input falls straight to "disabled".
        if (TextUtils.isEmpty(ssoAuthType) || TextUtils.isEmpty(loginChannel))
        {
            return "disabled";
        }
        
        // "wapInWifi" holds "wap", so it is left out when looking for a plain WAP channel
        String namedChannels = "wap".equals(ssoAuthType) ? loginChannel.replace("wapInWifi", "") : loginChannel;
        // The proposed type is accepted when it is listed. wapInWifi is accepted only off network
        // type 4, and datasms only when a SIM index of 0 or more is found. Otherwise the chain
        // below downgrades it.
        if(namedChannels.indexOf(ssoAuthType) != -1)
        {
            if (ssoAuthType.equals("wapInWifi"))
            {
                if (4 != SsoUtils.getNetworkType(context))
                {
                    return ssoAuthType;
                }

                // Falls through to the wapInWifi downgrade below.
                Logger.debug("ignore wap in wifi in wap environment");
            }
            else if (!"datasms".equals(ssoAuthType)
                    || new SimOperatorHelper(context).getSimIndex() >= 0)
            {
                return ssoAuthType;
            }
        }
        
        // Downgrades: gba has no fallback; wap and wapInWifi try datasms, then mannal; datasms
        // tries mannal; anything else ends as "disabled". Example: "wap" with loginChannel
        // "wapInWifi,mannal" strips to ",mannal", finds no plain wap and no datasms, and returns
        // "mannal".
        if("gba".equals(ssoAuthType))
        {
            if (loginChannel.indexOf("gba") != -1)
            {
                ssoAuthType = "gba";
            }
            else
            {
                ssoAuthType = "disabled";
            }
        }
        else if ("wap".equals(ssoAuthType))
        {
            if (loginChannel.indexOf("datasms") != -1
                    && new SimOperatorHelper(context).getSimIndex() >= 0)
            {
                ssoAuthType = "datasms";
            }
            else if (loginChannel.indexOf("mannal") != -1)
            {
                ssoAuthType = "mannal";
            }
            else
            {
                ssoAuthType = "disabled";
            }
        }
        else if ("wapInWifi".equals(ssoAuthType))
        {
            if (loginChannel.indexOf("datasms") != -1
                    && new SimOperatorHelper(context).getSimIndex() >= 0)
            {
                ssoAuthType = "datasms";
            }
            else if (loginChannel.indexOf("mannal") != -1)
            {
                ssoAuthType = "mannal";
            }
            else
            {
                ssoAuthType = "disabled";
            }
        }
        else if ("datasms".equals(ssoAuthType))
        {
            if (loginChannel.indexOf("mannal") != -1)
            {
                ssoAuthType = "mannal";
            }
            else
            {
                ssoAuthType = "disabled";
            }
        }
        else
        {
            ssoAuthType = "disabled";
        }
        
        return ssoAuthType;
    }

    /**
     * Unlike disableGba, this also refreshes GbaHelper so the next getAuthChannel sees current GBA
     * state.
     */
    public static void enableGba(Context context)
    {
        Logger.debug("enable gba!");
        gbaEnabled = true;
        GbaHelper.refresh(context);
    }

    /**
     * Null and any other string also count as not manual.
     */
    public static boolean isNotManual(String authChannel)
    {
        return !"mannal".equals(authChannel);
    }

    /**
     * The raw JSON text of the user array, or null when nothing is stored.
     */
    public static String getUsernameCache(Context context)
    {
        return PrefsUtil.getString(context, "username", null);
    }

    /**
     * After migration, the user array is searched first through findUserInfo (username, passid or
     * msisdn, valid users only). Then the userids array is searched by passid, msisdn or email.
     * The first non-empty passid is returned. A key that is already a known passid returns itself.
     * An unknown key returns null.
     */
    public static String getPassidByKey(Context context, String key)
    {
        JSONArray useridsCache;
        JSONObject obj;
        int i;
        if (TextUtils.isEmpty(key))
        {
            return null;
        }
        
        if (LegacyCache.isMigrated())
        {
            String passid;
            obj = findUserInfo(context, key);
            if (obj != null)
            {
                Logger.info("USER INFO: " + obj.toString());
                passid = obj.optString("passid");

                if (!TextUtils.isEmpty(passid))
                {
                    return passid;
                }
            }
        }
        
        useridsCache = getUserIdsCache(context);
        for (i = 0; i < useridsCache.length(); i++)
        {
            try
            {
                obj = useridsCache.getJSONObject(i);
                if (key.equals(obj.opt("passid")) || key.equals(obj.opt("msisdn"))
                        || key.equals(obj.opt("email")))
                {
                    String passid = obj.optString("passid");
                    if (!TextUtils.isEmpty(passid))
                    {
                        return passid;
                    }
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * Looks up only the userids array. It returns the literal string "NULL", not null, for an
     * empty key or when no matching entry has an operator.
     */
    public static String getOperatorByKey(Context context, String key)
    {
        JSONArray useridsCache;
        JSONObject obj;
        int i;
        String operator;
        if (TextUtils.isEmpty(key))
        {
            return "NULL";
        }
        
        useridsCache = getUserIdsCache(context);
        for (i = 0; i < useridsCache.length(); i++)
        {
            try
            {
                obj = useridsCache.getJSONObject(i);
                if (key.equals(obj.opt("passid")) || key.equals(obj.opt("msisdn")) || key.equals(obj.opt("email")))
                {
                    operator = obj.optString("operator");
                    if (!TextUtils.isEmpty(operator))
                    {
                        return operator;
                    }
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }

        return "NULL";
    }

    /**
     * Picks from valid master or auto-login users. A phone-style user (no "@") on the cached
     * default SIM wins. Otherwise it takes the last phone-style user, or the first user when all
     * are email-style. Example: [a@x, b, c@y] with no SIM match gives b. It returns null when no
     * user array is stored or no candidate exists.
     */
    public static JSONObject getDefaultUser(Context context)
    {
        String userName;
        JSONArray array = getMasterOrAutoLoginUsers(context);
        int defaultSimIndex = SsoUtils.getSimIndexFromCache(context);
        if (array == null)
        {
            return null;
        }

        JSONObject resultObject = null;
        JSONObject phoneObject = null;
        for (int i = 0; i < array.length(); ++i)
        {
            try
            {
                JSONObject obj = array.getJSONObject(i);
                userName = obj.optString("username");
                int simId = obj.optInt("simId", -1);
                if (!TextUtils.isEmpty(userName))
                {
                    if (defaultSimIndex >= 0 && simId == defaultSimIndex && !userName.contains("@"))
                    {
                        resultObject = obj;
                    }

                    if (phoneObject == null || !userName.contains("@"))
                    {
                        phoneObject = obj;
                    }
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }

        return resultObject == null ? phoneObject : resultObject;
    }

    /**
     * Same matching as getOperatorByKey over the userids array, but it returns null when no
     * matching entry has an openid.
     */
    public static String getOpenidByKey(Context context, String key)
    {
        if (TextUtils.isEmpty(key))
        {
            return null;
        }
        
        JSONArray useridsCache = getUserIdsCache(context);
        for (int i = 0; i < useridsCache.length(); i++)
        {
            try
            {
                JSONObject obj = useridsCache.getJSONObject(i);
                if (key.equals(obj.opt("passid")) || key.equals(obj.opt("msisdn"))
                        || key.equals(obj.opt("email")))
                {
                    String openid = obj.optString("openid");
                    if (!TextUtils.isEmpty(openid))
                    {
                        return openid;
                    }
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * The user of the stored last username; when that can't be resolved, the first valid entry.
     * An empty cache also clears lastusername.
     */
    public static JSONObject getLastUsedUser(Context context)
    {
        try
        {
            String userStr = PrefsUtil.getString(context, "username", null);
            if (TextUtils.isEmpty(userStr))
            {
                // An empty user array also clears the last username so it cannot point to a user
                // that is gone.
                PrefsUtil.putString(context, "lastusername", "");
            }
            else
            {
                String lastuser = PrefsUtil.getString(context, "lastusername", null);
                // findUserInfo only returns a valid user, so a last username whose key is gone
                // counts as unknown.
                JSONObject lastUserInfo = TextUtils.isEmpty(lastuser) ? null : findUserInfo(
                        context, lastuser);
                // only look for another valid user when the last user is unknown
                if (lastUserInfo == null)
                {
                    JSONArray array = new JSONArray(userStr);
                    for (int i = 0; i < array.length(); i++)
                    {
                        JSONObject obj = array.getJSONObject(i);

                        if (isUserValid(context, obj))
                        {
                            return obj;
                        }
                    }
                }
                // Null here means no entry passed isUserValid, and each invalid one has been
                // removed along the way.
                return lastUserInfo;
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Needs a data SIM index of 0 or more, else null. The operator SIM index is used when it is 0
     * or more and not 3, otherwise the data SIM index. With no user on that SIM, getDefaultUser is
     * tried.
     */
    public static JSONObject getMasterUserBySim(Context context)
    {
        int dataSimIndex = SsoUtils.getDataSimIndex(context);
        int operatorIndex = new SimOperatorHelper(context).getSimIndex();
        if (dataSimIndex >= 0)
        {
            JSONObject userObj;

            if (operatorIndex != 3 && operatorIndex >= 0)
            {
                userObj = findUserBySim(context, operatorIndex);
            }
            else
            {
                userObj = findUserBySim(context, dataSimIndex);
            }

            if (userObj == null)
            {
                userObj = getDefaultUser(context);
            }

            if (userObj != null)
            {
                int simCount = SsoUtils.getSimCount(context);
                // On a two-SIM device a user with simId 0, negative or missing is not returned.
                if (userObj.optInt("simId", -1) <= 0 && simCount == 2)
                {
                    return null;
                }
            }

            return userObj;
        }
        return null;
    }

    /**
     * When the key is not found and the legacy cache is not yet migrated, it migrates and retries
     * once. If the retry also fails, the legacy cache is cleared.
     */
    public static JSONObject getUserInfo(Context context, String key)
    {
        if (TextUtils.isEmpty(key))
        {
            return null;
        }
        
        JSONObject obj = findUserInfo(context, key);
        if (obj != null)
        {
            return obj;
        }
        
        Logger.info("no user info for " + key);

        if (!LegacyCache.isMigrated())
        {
            Logger.info("try find user info for " + key + " in old cache");
            LegacyCache.migrate(context);
            obj = findUserInfo(context, key);
            if (obj == null)
            {
                LegacyCache.clear(context);
            }
        }

        return obj;
    }

    /**
     * Returns the first valid entry matching username, passid or msisdn. Email is not matched
     * here, unlike the userids lookups. Invalid matches are removed by isUserValid and the scan
     * goes on.
     */
    public static JSONObject findUserInfo(Context context, String key)
    {
        if (!TextUtils.isEmpty(key))
        {
            try
            {
                String userStr = PrefsUtil.getString(context, "username", null);
                if (!TextUtils.isEmpty(userStr))
                {
                    JSONArray array = new JSONArray(userStr);
                    for (int i = 0; i < array.length(); i++)
                    {
                        JSONObject obj = array.getJSONObject(i);

                        if ((key.equals(obj.optString("username"))
                                || key.equals(obj.optString("passid"))
                                || key.equals(obj.optString("msisdn")))
                                && isUserValid(context, obj))
                        {
                            return obj;
                        }
                    }
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * Wipes every preference this class uses (users, userids, locks, btids, sqns) together with
     * the native keys.
     */
    public static void clearAllCache(Context context)
    {
        PrefsUtil.clearAll(context);
        KeyHandlerNative.clearKeys();
    }

    /**
     * Maps the stored "authntype" back to one of five enum values. saveUserInfo stores name(), so
     * those five round-trip. Any other name, a missing field or a NULL result is derived from
     * "logintype" instead. An unknown user gives SSO_AUTH_TYPE_NUM_NULL.
     */
    public static AuthType getAuthTypeOfUser(Context context, String username)
    {
        JSONObject userInfo = findUserInfo(context, username);
        AuthType retAuthType = AuthType.SSO_AUTH_TYPE_NUM_NULL;

        if (null != userInfo)
        {
            if (userInfo.has("authntype"))
            {
                String authn = userInfo.optString("authntype");
                Logger.info("parseSsoAuthTypeName: " + authn);

                if (AuthType.SSO_AUTH_TYPE_NUM_GBA.name().equals(authn))
                {
                    retAuthType = AuthType.SSO_AUTH_TYPE_NUM_GBA;
                }
                else if (AuthType.SSO_AUTH_TYPE_NUM_WAP.name().equals(authn))
                {
                    retAuthType = AuthType.SSO_AUTH_TYPE_NUM_WAP;
                }
                else if (AuthType.SSO_AUTH_TYPE_NUM_HS.name().equals(authn))
                {
                    retAuthType = AuthType.SSO_AUTH_TYPE_NUM_HS;
                }
                else if (AuthType.SSO_AUTH_TYPE_NUM_DUP.name().equals(authn))
                {
                    retAuthType = AuthType.SSO_AUTH_TYPE_NUM_DUP;
                }
                else if (AuthType.SSO_AUTH_TYPE_NUM_UP.name().equals(authn))
                {
                    retAuthType = AuthType.SSO_AUTH_TYPE_NUM_UP;
                }
                else
                {
                    retAuthType = AuthType.SSO_AUTH_TYPE_NUM_NULL;
                }
            }

            if (AuthType.SSO_AUTH_TYPE_NUM_NULL.equals(retAuthType))
            {
                retAuthType = SsoUtils.getAuthTypeFromChannel(userInfo.optString("logintype"));
            }
        }

        return retAuthType;
    }

    /**
     * Returns null only when no user array is stored. Otherwise it returns the valid users flagged
     * master or auto-login, which may be an empty array or a partial one if parsing fails midway.
     */
    private static JSONArray getMasterOrAutoLoginUsers(Context context)
    {
        JSONArray userArray = new JSONArray();
        try
        {
            String userArrayStr = PrefsUtil.getString(context, "username", null);
            if (TextUtils.isEmpty(userArrayStr))
            {
                return null;
            }

            JSONArray tmpArray = new JSONArray(userArrayStr);
            for (int i = 0; i < tmpArray.length(); i++)
            {
                JSONObject obj = tmpArray.getJSONObject(i);
                if ((obj.optBoolean("isMasterPhone", false)
                        || obj.optBoolean("canbeuseforautologin", false))
                        && isUserValid(context, obj))
                {
                    userArray.put(obj);
                }
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        
        return userArray;
    }

    /**
     * Drops every entry with this passid and returns the username of the last one dropped, or
     * null. The array is rewritten even when nothing matched.
     */
    public static String removeUserByPassid(Context context, String passid)
    {
        String removedUsername = null;
        if (!TextUtils.isEmpty(passid))
        {
            try
            {
                String userStr = PrefsUtil.getString(context, "username", null);
                if (!TextUtils.isEmpty(userStr))
                {
                    JSONArray newArray = new JSONArray();
                    JSONArray array = new JSONArray(userStr);
                    for (int i = 0; i < array.length(); i++)
                    {
                        JSONObject obj = array.getJSONObject(i);

                        if (passid.equals(obj.optString("passid")))
                        {
                            removedUsername = obj.optString("username");
                            continue;
                        }

                        newArray.put(obj);
                    }

                    PrefsUtil.putString(context, "username", newArray.toString());
                    Logger.debug(userStr);
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }

        return removedUsername;
    }

    /**
     * Never returns null. An unparsable stored value reads as an empty array, so the next
     * updateUserCache write replaces it.
     */
    private static JSONArray getUserIdsCache(Context context)
    {
        JSONArray useridsCache = new JSONArray();
        String userids = PrefsUtil.getString(context, "userids", "");
        Logger.info("USERIDS " + userids);
        if (!TextUtils.isEmpty(userids))
        {
            try
            {
                useridsCache = new JSONArray(userids);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
                useridsCache = new JSONArray();
            }
        }
        
        return useridsCache;
    }

    /**
     * getLastUsedUser and getMannalUserInfo read this value back.
     */
    public static void saveLastUsername(Context context, String username)
    {
        PrefsUtil.putString(context, "lastusername", username);
    }

    /**
     * Reads the sqn counters stored under the passid and the username. After migration these reads
     * happen under the authn locks for both and the user lock for the passid. The locks are
     * released before the values are compared. A result below 100000 resets the user through
     * updateBtidSqnAll and returns 0.
     */
    public static long getSqnForUser(Context context, String username)
    {
        boolean userLock = false;
        boolean authnLockForUsername = false;
        boolean authnLockForPassid = false;
        long sqn = 0L;

        if (!TextUtils.isEmpty(username))
        {
            String passid = getPassidByKey(context, username);

            if (LegacyCache.isMigrated())
            {
                authnLockForUsername = acquireAuthnLock(context, "GBA", username);
                if (!TextUtils.isEmpty(passid))
                {
                    authnLockForPassid = acquireAuthnLock(context, "GBA", passid);
                    userLock = acquireUserLock(context, passid);
                }
            }

            long passidSqn = 0;
            if (!TextUtils.isEmpty(passid))
            {
                passidSqn = PrefsUtil.getLong(context, passid, 0);
            }
            long userNameSqn = PrefsUtil.getLong(context, username, 0);

            if (userLock && !TextUtils.isEmpty(passid))
            {
                releaseUserLock(context, passid);
            }
            if (authnLockForUsername)
            {
                releaseAuthnLock(context, username);
            }
            if (authnLockForPassid && !TextUtils.isEmpty(passid))
            {
                releaseAuthnLock(context, passid);
            }

            // prefer the passid sqn unless the username sqn is slightly ahead of it
            if (passidSqn > 100000 &&
                    (userNameSqn <= passidSqn || userNameSqn - passidSqn >= 5000))
            {
                // Example: passid 200000 and username 203000 keeps 203000; username 210000 or
                // 199000 gives 200000.
                userNameSqn = passidSqn;
            }
            if (userNameSqn < 100000)
            {
                updateBtidSqnAll(context, username, 0);
            }
            else
            {
                sqn = userNameSqn;
            }
            
        }

        return sqn;

    }

    /**
     * Returns 0 when no usable sqn exists (and resets the user), Long.MAX_VALUE when correction is
     * needed, and otherwise the stored sqn plus one. The key is replaced by the stored username,
     * so the authn lock and the username read use that name.
     */
    public static synchronized long getNextSqn(Context context, String key)
    {
        if (TextUtils.isEmpty(key))
        {
            return 0;
        }

        boolean authnLockForUsername = false;
        boolean authnLockForPassid = false;
        boolean userLock = false;

        String passid = getPassidByKey(context, key);
        String username = getUsernameByKey(context, passid);
        String phone = getMsisdnByKey(context, passid);
        String email = getEmailByKey(context, passid);
        if (!TextUtils.isEmpty(username))
        {
            key = username;
        }

        KeyObject keyObject = new KeyObject();
        String usernameSqnStr = "0", passidSqnStr = "0";
        long usernameSqn = 0, passidSqn = 0;

        if (LegacyCache.isMigrated())
        {
            authnLockForUsername = acquireAuthnLock(context, "GBA", key);
            if (!TextUtils.isEmpty(passid))
            {
                authnLockForPassid = acquireAuthnLock(context, "GBA", passid);
                userLock = acquireUserLock(context, passid);
            }
        }


        try
        {

            usernameSqnStr = PrefsUtil.getStringWithTag(context, key, keyObject);
            if(!TextUtils.isEmpty(usernameSqnStr))
            {
                // A non-numeric value makes Long.valueOf throw, and the catch below then skips the
                // remaining reads, leaving passidSqn at 0.
                usernameSqn = Long.valueOf(usernameSqnStr);
            }

            // The passid counter is read only when it is a different key from the username,
            // otherwise it stays 0.
            if(!TextUtils.isEmpty(passid) && !passid.equals(key))
            {
                passidSqnStr = PrefsUtil.getStringWithTag(context, passid, keyObject);
                if(!TextUtils.isEmpty(passidSqnStr))
                {
                    passidSqn = Long.valueOf(passidSqnStr);
                }
            }

            if(!TextUtils.isEmpty(phone) && !phone.equals(key))
            {
                PrefsUtil.getStringWithTag(context, phone, keyObject);
            }

            if(!TextUtils.isEmpty(email) && !email.equals(key))
            {
                PrefsUtil.getStringWithTag(context, email, keyObject);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // The locks cover only the reads. Selection and the correction check run after release.
        if (userLock && !TextUtils.isEmpty(passid))
        {
            releaseUserLock(context, passid);
        }

        if (authnLockForUsername)
        {
            releaseAuthnLock(context, key);
        }
        if (authnLockForPassid && !TextUtils.isEmpty(passid))
        {
            releaseAuthnLock(context, passid);
        }

        long sqn = usernameSqn;
        if (passidSqn > 100000 && (usernameSqn <= passidSqn || usernameSqn - passidSqn >= 5000))
        {
            sqn = passidSqn;
        }
        if (sqn < 100000)
        {
            updateBtidSqnAll(context, key, 0);

            return 0;
        }
        Logger.info("passidSQN: " + passidSqn + ", usernameSQN: " + usernameSqn);
        
        // the sqn must share its first four digits with the stored correction sqn
        boolean needCorrect = true;
        // With no passid, needCorrect stays true and Long.MAX_VALUE is returned. Both values are
        // at least 100000, so each has six or more digits and substring(0, 4) is in range.
        if (!TextUtils.isEmpty(passid) && sqn >= 100000)
        {
            long sqnForCorrect;
            // Resolving the passid again confirms it is still known. If not, -1 forces correction.
            String correctPassid = getPassidByKey(context, passid);
            if (TextUtils.isEmpty(correctPassid))
            {
                sqnForCorrect = -1L;
            }
            else
            {
                sqnForCorrect = PrefsUtil.getLong(context, "SQN_FOR_CORRECT_" + correctPassid, -1L);
            }
            Logger.info("sqn for correct: " + sqnForCorrect);
            // Example: sqn 1234567 with correction 1234000 shares "1234" and returns 1234568;
            // correction 1240000 gives "1240", so Long.MAX_VALUE is returned.
            needCorrect = sqnForCorrect < 100000
                    || !String.valueOf(sqn).substring(0, 4).equals(String.valueOf(sqnForCorrect).substring(0, 4));
        }
        if (needCorrect)
        {
            Logger.warn("SQN need correct...");
            return Long.MAX_VALUE;
        }

        return sqn + 1;
    }

    /**
     * Reads the value saveBtidForCorrect stored for the resolved passid. It gives null for an
     * empty key, an unresolved passid or nothing stored.
     */
    public static String getBtidForCorrect(Context context, String key)
    {
        String btid = null;
        if (!TextUtils.isEmpty(key))
        {
            String passid = getPassidByKey(context, key);
            if (TextUtils.isEmpty(passid))
            {
                Logger.warn("passid for getting btid for correct is null");
            }
            else
            {
                btid = PrefsUtil.getString(context, "BTID_FOR_CORRECT_" + passid, null);
                Logger.info("BTID for correct: " + btid);
            }
        }

        return btid;
    }

    /**
     * Matches username or passid only, and only among valid users flagged master or auto-login.
     */
    public static boolean isUsernameInList(Context context, String username)
    {
        JSONArray jArray = getMasterOrAutoLoginUsers(context);
        if (jArray == null || jArray.length() <= 0 || TextUtils.isEmpty(username))
        {
            return false;
        }

        for (int i = 0; i < jArray.length(); i++)
        {
            try
            {
                JSONObject obj = jArray.getJSONObject(i);
    
                if (username.equals(obj.optString("username")) || username.equals(obj.optString("passid")))
                {
                    return true;
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
        
        return false;
    }

    /**
     * Removes user entries by the resolved passid and by the passid of the removed username,
     * resets the sqn and btids to 0, and deletes the native key. The userids array is not touched,
     * so msisdn, email and passid lookups there still resolve afterwards.
     */
    public static void clearUserCache(Context context, String key)
    {
        if (!TextUtils.isEmpty(key))
        {
            String passid = getPassidByKey(context, key);
            if (!TextUtils.isEmpty(passid))
            {
                key = passid;
            }
            String username = removeUserByPassid(context, key);
            if (TextUtils.isEmpty(username))
            {
                username = getUsernameByKey(context, key);
            }
            if (!TextUtils.isEmpty(username))
            {
                String uPassid = getPassidByKey(context, username);
                if (!TextUtils.isEmpty(uPassid))
                {
                    removeUserByPassid(context, uPassid);
                }
                updateBtidSqnAll(context, username, 0);
                KeyHandlerNative.removeKey(context, username);
            }
        }
    }

    /**
     * Same scheme as acquireAuthnLock with a shorter wait. There are 10 sleeps of 50 ms, so about
     * half a second before the lock is taken anyway. It returns false when this package already
     * holds the lock.
     */
    private static synchronized boolean acquireUserLock(Context context, String passid)
    {
        if (TextUtils.isEmpty(passid))
        {
            return false;
        }

        String packageName = PrefsUtil.getString(context, "userLock" + passid, "");
        if (!TextUtils.isEmpty(packageName) && packageName.equals(context.getPackageName()))
        {
            return false;
        }

        int count = 1;
        while (!TextUtils.isEmpty(packageName))
        {
            if (count > 10)
            {
                break;
            }

            Logger.debug("get user lock failed..., count: " + (++count));
            try
            {
                Thread.sleep(50);
            }
            catch (Exception e)
            {
            }
            packageName = PrefsUtil.getString(context, "userLock" + passid, "");
        }

        if (!TextUtils.isEmpty(packageName))
        {
            Logger.warn("waiting for user lock failed, force locking...");
        }
        else
        {
            Logger.info("getting user lock success...");
        }

        PrefsUtil.putString(context, "userLock" + passid, context.getPackageName());

        return true;
    }

    private static synchronized void releaseUserLock(Context context,
            String passid)
    {
        if (!TextUtils.isEmpty(passid))
        {
            Logger.info("relase user lock");
            // Clears the lock by writing an empty string, whichever package holds it.
            PrefsUtil.putString(context, "userLock" + passid, "");
        }
    }

    /**
     * Unlike getPassidByKey, the user array is searched here even before migration. The userids
     * fallback returns the first match's msisdn even when that field is empty.
     */
    private static String getMsisdnByKey(Context context, String key)
    {
        JSONArray useridsCache;
        JSONObject obj;
        int i;
        if (TextUtils.isEmpty(key))
        {
            return null;
        }
        
        JSONObject userObj = findUserInfo(context, key);
        if (userObj != null)
        {
            Logger.info("USER INFO: " + userObj.toString());
            String originPhone = userObj.optString("msisdn");
            if (!TextUtils.isEmpty(originPhone))
            {
                return originPhone;
            }
        }
        
        useridsCache = getUserIdsCache(context);
        for (i = 0; i < useridsCache.length(); i++)
        {
            try
            {
                obj = useridsCache.getJSONObject(i);
                if (key.equals(obj.opt("passid")) || key.equals(obj.opt("msisdn"))
                        || key.equals(obj.opt("email")))
                {
                    return obj.optString("msisdn");
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * Same two-stage lookup as getMsisdnByKey, returning the email field.
     */
    private static String getEmailByKey(Context context, String key)
    {
        JSONArray useridsCache;
        JSONObject obj;
        int i;
        if (TextUtils.isEmpty(key))
        {
            return null;
        }
        
        JSONObject userObj = findUserInfo(context, key);
        if (userObj != null)
        {
            Logger.info("USER INFO: " + userObj.toString());
            String email = userObj.optString("email");
            if (!TextUtils.isEmpty(email))
            {
                return email;
            }
        }
        
        useridsCache = getUserIdsCache(context);
        for (i = 0; i < useridsCache.length(); i++)
        {
            try
            {
                obj = useridsCache.getJSONObject(i);
                if (key.equals(obj.opt("passid")) || key.equals(obj.opt("msisdn"))
                        || key.equals(obj.opt("email")))
                {
                    return obj.optString("email");
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * The userids array has no username field, so its fallback returns the msisdn, or the email
     * when the msisdn is empty.
     */
    private static String getUsernameByKey(Context context, String key)
    {
        JSONArray useridsCache;
        JSONObject obj;
        int i;
        if (TextUtils.isEmpty(key))
        {
            return null;
        }
        
        JSONObject userObj = findUserInfo(context, key);
        if (userObj != null)
        {
            Logger.info("USER INFO: " + userObj.toString());
            String username = userObj.optString("username");
            if (!TextUtils.isEmpty(username))
            {
                return username;
            }
        }
        
        useridsCache = getUserIdsCache(context);
        for (i = 0; i < useridsCache.length(); i++)
        {
            try
            {
                obj = useridsCache.getJSONObject(i);
                if (key.equals(obj.opt("passid")) || key.equals(obj.opt("msisdn"))
                        || key.equals(obj.opt("email")))
                {
                    String username = obj.optString("msisdn");
                    if (TextUtils.isEmpty(username))
                    {
                        username = obj.optString("email");
                    }
                    return username;
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * Stored logintypes are the lower-case channel names, so only "gba" is a GBA login.
     */
    public static boolean isGbaLoginType(String loginType)
    {
        return "gba".equals(loginType);
    }

    /**
     * The user of the last manual login, as saveLastUsername stored it.
     */
    public static JSONObject getMannalUserInfo(Context context)
    {
        // Gives null when no last username is stored, because findUserInfo returns null for an
        // empty key.
        return findUserInfo(context, PrefsUtil.getString(context, "lastusername", null));
    }

    /**
     * Marks the user's KS as never updated, so its next token first updates the KS.
     */
    public static void clearKs(Context context, String username)
    {
        saveLastUpdateKsTime(context, getPassidByKey(context, username), 0);
    }

    /**
     * The pending authn cache is valid when the record of its traceid holds its messageId;
     * otherwise the cache is emptied.
     */
    public static boolean isCacheValid(Context context, String messageId, String traceid)
    {
        // An empty messageId never matches. A failed check also empties AUTHN_CACHE but leaves the
        // traceid record in place.
        String record = PrefsUtil.getString(context, AUTHN_RECORD + traceid, null);
        if (!TextUtils.isEmpty(messageId) && messageId.equals(record))
        {
            return true;
        }

        PrefsUtil.putString(context, AUTHN_CACHE, "");
        return false;
    }

    /**
     * Blanks the record for this traceid, so a later isCacheValid with that traceid fails and
     * empties AUTHN_CACHE.
     */
    public static void removeCache(Context context, String traceid)
    {
        PrefsUtil.putString(context, AUTHN_RECORD + traceid, "");
    }

}
