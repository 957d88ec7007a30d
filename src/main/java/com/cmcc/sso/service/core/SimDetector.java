/*
 * Compares the current IMSI list with the one saved under lastImsiList and saves any change. It
 * then removes, by passid, each cached user bound to a slot whose IMSI differs between the two
 * lists. The first run only records the list, and users without a simId are kept.
 */
package com.cmcc.sso.service.core;

import android.content.Context;
import android.text.TextUtils;

import com.cmcc.proxy.SsoUtils;
import com.cmcc.sso.auth.AuthHelper;
import com.cmcc.sso.utils.Logger;
import com.cmcc.sso.utils.PrefsUtil;
import com.cmcc.sso.utils.SimOperatorHelper;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Notices a change of SIM cards: the users bound to a slot whose IMSI changed are removed.
 */
public class SimDetector {

	private static final String LAST_IMSI_LIST = "lastImsiList";

	private final Context context;

	public SimDetector(Context context, BusinessThread thread) {
		this.context = context;
	}

	public void detect() {
		SsoUtils.clearSimInfoCache();
		String imsiList = SsoUtils.getImsiList(context);
		String lastList = PrefsUtil.getString(context, LAST_IMSI_LIST, null);
		if (imsiList.equals(lastList)) {
			return;
		}
		PrefsUtil.putString(context, LAST_IMSI_LIST, imsiList);
		String users = AuthHelper.getUsernameCache(context);
		// With no earlier list there is nothing to compare, and with no cached users nothing to
		// remove. The new list has been saved in both cases.
		if (lastList == null || TextUtils.isEmpty(users)) {
			return;
		}
		try {
			JSONArray array = new JSONArray(users);
			for (int i = 0; i < array.length(); i++) {
				int simId = array.getJSONObject(i).optInt("simId", -1);
				// For example, a last list of "A,B" and a current list of "A,C" give B against C
				// for slot 2, so that user is removed. Indexes 0 and 1 both read A and are kept.
				if (simId >= 0 && !TextUtils.equals(SimOperatorHelper.getImsiOfSim(lastList, simId),
						SimOperatorHelper.getImsiOfSim(imsiList, simId))) {
					Logger.info("sim " + simId + " changed, removing its user");
					AuthHelper.removeUserByPassid(context, array.getJSONObject(i).optString("passid"));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
