/*
 * Builds a request to the update-ks URL that authType selects, carrying btid, sqn and username;
 * appid and traceid go to the base request.
 */
package com.cmcc.sso.auth;

import android.content.Context;

import com.cmcc.proxy.SsoUtils;
import com.cmcc.sso.service.SimpleQuickHttpRequest;
import com.cmcc.sso.utils.AuthType;

public class KsUpdater extends SimpleQuickHttpRequest
{
    public KsUpdater(Context context, String issipapp, String appid, String btid, String username, long sqn, String traceid, AuthType authType)
    {
        super(context, SsoUtils.getUpdateKsUrl(authType), appid, traceid);
        put("btid", btid);
        put("sqn", sqn);
        put("username", username);
    }
}
