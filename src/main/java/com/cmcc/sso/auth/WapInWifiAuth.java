package com.cmcc.sso.auth;

import android.content.Context;

/**
 * WAP authentication over Wi-Fi with mobile data on: the same request as WapAuth.
 */
public class WapInWifiAuth extends WapAuth
{
    /**
     * Adds nothing to WapAuth. Only the caller's choice of class differs.
     */
    public WapInWifiAuth(Context context, String issipapp, String appid, String appkey, int simIndex, String traceid)
    {
        super(context, issipapp, appid, appkey, simIndex, traceid);
    }
}
