/*
 * Builds a user-management request of optype REG for the REG user-manage URL, carrying the
 * username, the password, the validcode and the smscode, with appid and traceid.
 */
package com.cmcc.sso.auth;

import android.content.Context;

import com.cmcc.proxy.SsoUtils;
import com.cmcc.sso.service.SimpleQuickHttpRequest;

public class RegisterRequest extends SimpleQuickHttpRequest
{
    public RegisterRequest(Context context, String username, String password, String validcode, String smscode, String appid, String traceid)
    {
        super(context, SsoUtils.getUserManageUrl("REG", null), appid, traceid);
        put("optype", "REG");
        put("username", username);
        put("password", password);
        put("validcode", validcode);
        put("smscode", smscode);
    }
}
