/*
 * Builds a UQ request for the username, sent to the query-upgrade URL that the auth type
 * AuthHelper holds for that user selects.
 */
package com.cmcc.sso.auth;

import android.content.Context;

import com.cmcc.proxy.SsoUtils;
import com.cmcc.sso.service.SimpleQuickHttpRequest;

public class UserQuery extends SimpleQuickHttpRequest
{
    public UserQuery(Context context, String appid, String username, String traceid)
    {
        super(context, SsoUtils.getQueryUpgradeUrl(AuthHelper.getAuthTypeOfUser(context, username)), appid, traceid);
        put("optype", "UQ");
        put("username", username);
    }
}
