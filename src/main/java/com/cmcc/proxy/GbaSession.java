package com.cmcc.proxy;

import android.content.Context;

/**
 * One GBA attempt: the device's GBA service reports its result here, and the session passes it
 * on to its listener.
 */
public class GbaSession
{
  private final ProxyCallback listener;
  /**
   * Guarded by the session's own monitor.
   */
  private boolean active;

  public GbaSession(Context paramContext, ProxyCallback paramProxyCallback)
  {
    // The context is not kept.
    this.listener = paramProxyCallback;
  }

  public synchronized boolean isActive()
  {
    return this.active;
  }

  public synchronized void setActive(boolean paramBoolean)
  {
    this.active = paramBoolean;
  }

  /**
   * The device's result: a btid and ksnaf, or null for a failed bootstrap.
   */
  public void onGbaResult(String paramBtid, String paramKsnaf)
  {
    // A null btid always gives the failure bundle, whatever ksnaf holds.
    this.listener.onResult(paramBtid == null ? SsoUtils.createFailureBundle() : SsoUtils.createSuccessBundle(paramBtid, paramKsnaf));
  }
}
