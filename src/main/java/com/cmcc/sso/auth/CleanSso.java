/*
 * Builds a user-management request of optype CS for the CS user-manage URL, carrying the passid
 * along with the appid and traceid given to the base request.
 */
package com.cmcc.sso.auth;

import android.content.Context;

import com.cmcc.proxy.SsoUtils;
import com.cmcc.sso.service.SimpleQuickHttpRequest;
import com.cmcc.sso.utils.AuthType;

public class CleanSso extends SimpleQuickHttpRequest
{
    public CleanSso(Context context, String passid, String appid, int keyIndex, String traceid, AuthType authType)
    {
        super(context, SsoUtils.getUserManageUrl("CS", null), appid, traceid);
        put("optype", "CS");
        put("passid", passid);
    }
}
