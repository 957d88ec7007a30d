package com.cmcc.proxy;

import android.os.Bundle;

/**
 * Takes the result of a GBA attempt: "success", and on success "btid" and "ksnaf".
 */
public interface ProxyCallback
{
  /**
   * A failed attempt delivers SsoUtils.createFailureBundle().
   */
  void onResult(Bundle result);
}
