/*
 * Builds a user-management request of optype RP for the RP user-manage URL, with the same fields
 * as registration: username, password, validcode and smscode.
 */
package com.cmcc.sso.auth;

import android.content.Context;

import com.cmcc.proxy.SsoUtils;
import com.cmcc.sso.service.SimpleQuickHttpRequest;

public class ResetPwdRequest extends SimpleQuickHttpRequest
{
    public ResetPwdRequest(Context context, String username, String password, String validcode, String smscode, String appid, String traceid)
    {
        super(context, SsoUtils.getUserManageUrl("RP", null), appid, traceid);
        put("optype", "RP");
        put("username", username);
        put("password", password);
        put("validcode", validcode);
        put("smscode", smscode);
    }
}
