/*
 * Builds an SS request carrying username and nationcode, sent to the query-upgrade URL for the
 * auth type that AuthHelper records for that username.
 */
package com.cmcc.sso.auth;

import android.content.Context;

import com.cmcc.proxy.SsoUtils;
import com.cmcc.sso.service.SimpleQuickHttpRequest;

public class SecCodeSender extends SimpleQuickHttpRequest
{
    public SecCodeSender(Context context, String appid, String username, String nationcode, String traceid)
    {
        super(context, SsoUtils.getQueryUpgradeUrl(AuthHelper.getAuthTypeOfUser(context, username)), appid, traceid);
        put("optype", "SS");
        put("username", username);
        put("nationcode", nationcode);
    }
}
