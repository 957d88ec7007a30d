/*
 * Builds an authentication request of authType WP for the auth URL, carrying appkey, issipapp and
 * the IMSI of the chosen SIM, which simIndex picks from the device's IMSI list when the request is
 * built.
 */
package com.cmcc.sso.auth;

import android.content.Context;

import com.cmcc.proxy.SsoUtils;
import com.cmcc.sso.service.SimpleQuickHttpRequest;
import com.cmcc.sso.utils.SimOperatorHelper;

public class WapAuth extends SimpleQuickHttpRequest
{
    public WapAuth(Context context, String issipapp, String appid, String appkey, int simIndex, String traceid)
    {
        super(context, SsoUtils.getAuthRequestUrl(), appid, traceid);
        put("authType", "WP");
        put("imsi", SimOperatorHelper.getImsiOfSim(SsoUtils.getImsiList(context), simIndex));
        put("appkey", appkey);
        put("issipapp", issipapp);
    }
}
