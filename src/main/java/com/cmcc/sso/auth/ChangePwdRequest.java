/*
 * Builds a user-management request of optype CP for the CP user-manage URL, carrying the username,
 * the current password and the new one as newpassword.
 */
package com.cmcc.sso.auth;

import android.content.Context;

import com.cmcc.proxy.SsoUtils;
import com.cmcc.sso.service.SimpleQuickHttpRequest;

public class ChangePwdRequest extends SimpleQuickHttpRequest
{
    public ChangePwdRequest(Context context, String username, String password, String newPassword, String appid, String traceid)
    {
        super(context, SsoUtils.getUserManageUrl("CP", null), appid, traceid);
        put("optype", "CP");
        put("username", username);
        put("password", password);
        put("newpassword", newPassword);
    }
}
