/*
 * Builds an SC request carrying username and validcode. Its URL comes from getQueryUpgradeUrl,
 * using the auth type that AuthHelper holds for that username when the request is built.
 */
package com.cmcc.sso.auth;

import android.content.Context;

import com.cmcc.proxy.SsoUtils;
import com.cmcc.sso.service.SimpleQuickHttpRequest;

public class SecCodeChecker extends SimpleQuickHttpRequest
{
    public SecCodeChecker(Context context, String appid, String username, String validcode, String traceid)
    {
        super(context, SsoUtils.getQueryUpgradeUrl(AuthHelper.getAuthTypeOfUser(context, username)), appid, traceid);
        put("optype", "SC");
        put("username", username);
        put("validcode", validcode);
    }
}
