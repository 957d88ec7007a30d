package com.cmcc.sso.auth;

import android.content.Context;
import android.text.TextUtils;

import com.cmcc.proxy.SsoUtils;
import com.cmcc.sso.service.SimpleQuickHttpRequest;
import com.cmcc.sso.utils.Logger;
import com.cmcc.sso.utils.PrefsUtil;
import com.cmcc.sso.utils.SimOperatorHelper;

import org.json.JSONObject;

import java.util.Collections;

/**
 * Data-SMS authentication: sends a data SMS holding a fresh messageId from the chosen SIM, then
 * asks the server for the result of that messageId. While it runs, the pending authn cache and
 * its traceid record say what to finish should the service stop before the answer.
 */
public class DataSmsAuth extends SimpleQuickHttpRequest
{
    /**
     * Separator between the fields of the authn cache: ten '&'.
     */
    private static final String SEP = "&&&&&&&&&&";

    private final String appid;
    private final String traceid;

    public DataSmsAuth(Context context, String issipapp, String appid, String traceid)
    {
        super(context, SsoUtils.getAuthRequestUrl(), appid, traceid);
        this.appid = appid;
        // An empty traceid becomes "-", so the record key and the cache field are never empty.
        this.traceid = TextUtils.isEmpty(traceid) ? "-" : traceid;
        put("authType", "HS");
    }

    public void request(Callback callback, int simIndex)
    {
        String messageId = SsoUtils.generateUuid();
        // Written before the SMS goes out, so a stop before the answer leaves what is needed to
        // finish. The fields are HS, "-", appid, traceid, messageId and the time in ms.
        PrefsUtil.putString(context, AuthHelper.AUTHN_CACHE, "HS" + SEP + "-" + SEP + appid + SEP
                + traceid + SEP + messageId + SEP + System.currentTimeMillis());
        PrefsUtil.putString(context, AuthHelper.AUTHN_RECORD + traceid, messageId);
        JSONObject answer;
        // index 0 is the only SIM, which sits in slot 1
        if (SsoUtils.sendDataSms(context, simIndex == 0 ? 1 : simIndex, messageId.getBytes(), null))
        {
            answer = requestResult(messageId, simIndex);
        }
        else
        {
            Logger.warn("data sms not sent");
            // When the SMS cannot be sent, the answer is resultCode 102299 and the server is not
            // asked.
            answer = new JSONObject(Collections.singletonMap("resultCode", 102299));
        }
        // Both cache and record are cleared on either path, before the callback runs.
        PrefsUtil.putString(context, AuthHelper.AUTHN_CACHE, "");
        AuthHelper.removeCache(context, traceid);
        callback.onResult(answer);
    }

    /**
     * Asks the server for the result of the data SMS with this messageId.
     */
    public JSONObject requestResult(String messageId, int simIndex)
    {
        // Sends the IMSI of SIM simIndex together with the messageId.
        put("imsi", SimOperatorHelper.getImsiOfSim(SsoUtils.getImsiList(context), simIndex));
        put("messageId", messageId);
        return post();
    }
}
