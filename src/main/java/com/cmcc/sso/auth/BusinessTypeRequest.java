/*
 * Builds a user-management request of optype BT for the BT user-manage URL, carrying the username
 * and busitype fields.
 */
package com.cmcc.sso.auth;

import android.content.Context;

import com.cmcc.proxy.SsoUtils;
import com.cmcc.sso.service.SimpleQuickHttpRequest;

public class BusinessTypeRequest extends SimpleQuickHttpRequest
{
    public BusinessTypeRequest(Context context, String username, String busitype, String appid, String traceid)
    {
        super(context, SsoUtils.getUserManageUrl("BT", null), appid, traceid);
        put("optype", "BT");
        put("username", username);
        put("busitype", busitype);
    }
}
