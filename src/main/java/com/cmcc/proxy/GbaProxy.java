package com.cmcc.proxy;

/**
 * The device's GBA interface, handed out by its GBA service when bound.
 */
public interface GbaProxy
{
  /**
   * Starts a GBA bootstrap (forced when paramBoolean); the result goes to the session.
   */
  void GBAInitialize(boolean paramBoolean, GbaSession paramGbaSession);
}
