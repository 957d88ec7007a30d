/*
 * Stores each user's btid and ks as one JSON record in the private sso_keys preferences file. The
 * record is written under each of the user's names (the passid and, when different, the username),
 * and it keeps the list of those names inside. A lookup by any one name finds the whole record.
 * Removal reads that list and deletes every entry, so all of a user's names go together. clearKeys
 * acts only after initKeyHandler has set the context and does nothing before that.
 */
package com.cmcc.sso.auth;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The key store: one record (btid and ks) a user, reachable under each of its names (passid,
 * username), in a private preferences file of its own.
 */
public final class KeyHandlerNative
{
    private static final String NAME = "sso_keys";
    private static Context appContext;

    private KeyHandlerNative()
    {
    }

    public static void initKeyHandler(Context context)
    {
        appContext = context;
    }

    private static SharedPreferences store(Context context)
    {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static void storeKey(Context context, String passid, String username,
            String btid, String ks)
    {
        // Removing both names first drops any older record that either name belonged to, along
        // with its other names, so no stale entry survives under a name that the new record
        // doesn't cover.
        removeKey(context, passid);
        removeKey(context, username);
        try
        {
            JSONArray names = new JSONArray().put(passid);
            // A null username, or one equal to the passid, adds no second entry.
            if (username != null && !username.equals(passid))
            {
                names.put(username);
            }
            JSONObject record = new JSONObject().put("btid", btid).put("ks", ks).put("names", names);
            SharedPreferences.Editor editor = store(context).edit();
            for (int i = 0; i < names.length(); i++)
            {
                // Each name gets the same record text. For example, passid p1 and username u1 both
                // map to a record whose names are ["p1","u1"].
                editor.putString(names.getString(i), record.toString());
            }
            editor.commit();
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    private static JSONObject record(Context context, String name)
    {
        // A null name, a missing entry or unparsable text all give null rather than an exception.
        String value = name == null ? null : store(context).getString(name, null);
        try
        {
            return value == null ? null : new JSONObject(value);
        }
        catch (JSONException e)
        {
            return null;
        }
    }

    public static String lookupKey(Context context, String name)
    {
        JSONObject record = record(context, name);
        return record == null ? null : record.optString("ks", null);
    }

    public static String getNativeBtid(Context context, String name)
    {
        JSONObject record = record(context, name);
        return record == null ? null : record.optString("btid", null);
    }

    public static void removeKey(Context context, String name)
    {
        JSONObject record = record(context, name);
        if (record == null)
        {
            return;
        }
        JSONArray names = record.optJSONArray("names");
        SharedPreferences.Editor editor = store(context).edit();
        // A record without a names array removes nothing.
        for (int i = 0; names != null && i < names.length(); i++)
        {
            editor.remove(names.optString(i));
        }
        editor.commit();
    }

    public static void clearKeys()
    {
        if (appContext != null)
        {
            store(appContext).edit().clear().commit();
        }
    }
}
