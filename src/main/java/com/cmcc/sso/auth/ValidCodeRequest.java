/*
 * Builds a VC request carrying username, validcode and busitype; unlike the other user-management
 * requests, busitype also selects its user-manage URL.
 */
package com.cmcc.sso.auth;

import android.content.Context;

import com.cmcc.proxy.SsoUtils;
import com.cmcc.sso.service.SimpleQuickHttpRequest;

public class ValidCodeRequest extends SimpleQuickHttpRequest
{
    public ValidCodeRequest(Context context, String username, String validcode, String busitype, String appid, String traceid)
    {
        super(context, SsoUtils.getUserManageUrl("VC", busitype), appid, traceid);
        put("optype", "VC");
        put("username", username);
        put("validcode", validcode);
        put("busitype", busitype);
    }
}
