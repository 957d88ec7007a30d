/*
 * Checks whether the device offers a service for SsoConfig.gbaServiceAction and, if so, binds it
 * once through GbaProxyHolder; refresh drops that binding when the service is gone.
 */
package com.cmcc.proxy;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.cmcc.sso.config.SsoConfig;

/**
 * Finds the device's GBA service and keeps it bound while it is there.
 */
public final class GbaHelper
{
  private GbaHelper() {}

  public static boolean isGbaAvailable(Context paramContext)
  {
    Intent localIntent = new Intent(SsoConfig.gbaServiceAction);
    ResolveInfo localResolveInfo = paramContext.getPackageManager().resolveService(localIntent, 0);
    if ((localResolveInfo == null) || (localResolveInfo.serviceInfo == null)) {
      return false;
    }
    // The intent names the resolved component, because bindService rejects implicit service
    // intents on Android 5.0 and later.
    localIntent.setClassName(localResolveInfo.serviceInfo.packageName, localResolveInfo.serviceInfo.name);
    // This is the same lock as the static synchronized GbaProxyHolder.release, so binding and
    // releasing never interleave; a failed bind leaves bound false and is tried again on the next
    // call.
    synchronized (GbaProxyHolder.class)
    {
      if (!GbaProxyHolder.bound) {
        GbaProxyHolder.bound = paramContext.getApplicationContext().bindService(localIntent, GbaProxyHolder.connection, Context.BIND_AUTO_CREATE);
      }
    }
    return true;
  }

  public static void refresh(Context paramContext)
  {
    if (!isGbaAvailable(paramContext)) {
      GbaProxyHolder.release(paramContext);
    }
  }
}
