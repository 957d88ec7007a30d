package com.cmcc.proxy;

import android.os.Bundle;

/**
 * Hands a GbaSession's result to the SsoUtils that started the attempt.
 */
public class ProxyListener
  implements ProxyCallback
{
  private final SsoUtils ssoUtils;

  public ProxyListener(SsoUtils paramSsoUtils)
  {
    this.ssoUtils = paramSsoUtils;
  }

  public void onResult(Bundle paramBundle)
  {
    // Ends in the same dispatchGbaCallback as GbaTimeoutTask, for the SsoUtils that started the
    // attempt.
    SsoUtils.dispatchGbaCallback(this.ssoUtils, paramBundle);
  }
}
