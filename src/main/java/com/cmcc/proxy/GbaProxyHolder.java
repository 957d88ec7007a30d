/*
 * Keeps the GBA proxy while its service is bound: the connection stores the binder as proxy on
 * connect and clears it on disconnect, and release unbinds at most once and clears it.
 */
package com.cmcc.proxy;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.cmcc.sso.utils.Logger;

/**
 * Holds the device's GBA proxy while its service is bound.
 */
public final class GbaProxyHolder
{
  public static volatile GbaProxy proxy = null;
  /**
   * The class lock guards this flag. A disconnect leaves it true, and only release sets it back to
   * false.
   */
  static boolean bound = false;

  static final ServiceConnection connection = new ServiceConnection()
  {
    public void onServiceConnected(ComponentName paramComponentName, IBinder paramIBinder)
    {
      Logger.info("gba service connected");
      GbaProxyHolder.proxy = (GbaProxy)paramIBinder;
    }

    public void onServiceDisconnected(ComponentName paramComponentName)
    {
      GbaProxyHolder.proxy = null;
    }
  };

  private GbaProxyHolder() {}

  public static synchronized void release(Context paramContext)
  {
    if (bound)
    {
      bound = false;
      paramContext.getApplicationContext().unbindService(connection);
    }
    proxy = null;
  }
}
