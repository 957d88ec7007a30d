/*
 * Builds an authentication request of authType DUP for the auth URL, carrying username and
 * password in the same way as the UP login.
 */
package com.cmcc.sso.auth;

import android.content.Context;

import com.cmcc.proxy.SsoUtils;
import com.cmcc.sso.service.SimpleQuickHttpRequest;

public class SmsCodeLogin extends SimpleQuickHttpRequest
{
    public SmsCodeLogin(Context context, String username, String password, String appKey, String appid, String traceid)
    {
        super(context, SsoUtils.getAuthRequestUrl(), appid, traceid);
        put("authType", "DUP");
        put("username", username);
        put("password", password);
    }
}
