/*
 * Builds an authentication request of authType UP for the auth URL, carrying username and
 * password; appName fills the base request's appid.
 */
package com.cmcc.sso.auth;

import android.content.Context;

import com.cmcc.proxy.SsoUtils;
import com.cmcc.sso.service.SimpleQuickHttpRequest;

public class PasswordLogin extends SimpleQuickHttpRequest
{
    public PasswordLogin(Context context, String username, String password, String appKey, String appName, String traceid)
    {
        super(context, SsoUtils.getAuthRequestUrl(), appName, traceid);
        put("authType", "UP");
        put("username", username);
        put("password", password);
    }
}
