package com.cmcc.proxy;

import com.cmcc.sso.utils.Logger;

import java.util.TimerTask;

/**
 * Ends a GBA attempt that got no result in time with a failure.
 */
public class GbaTimeoutTask
  extends TimerTask
{
  private final SsoUtils ssoUtils;

  public GbaTimeoutTask(SsoUtils paramSsoUtils)
  {
    this.ssoUtils = paramSsoUtils;
  }

  public void run()
  {
    Logger.warn("gba timeout");
    // Takes the same path as a real result through ProxyListener, but with a failure bundle.
    SsoUtils.dispatchGbaCallback(this.ssoUtils, SsoUtils.createFailureBundle());
  }
}
