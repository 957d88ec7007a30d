package com.cmcc.sso.service;

import android.os.Bundle;

/**
 * Takes command Bundles (commandid plus fields) with the callback that gets their result.
 */
public interface SsoServiceDao {
	void addPacket(Bundle bundle, IPCCallback callback);

	/**
	 * Like addPacket, but the answer arrives as JSON built by SsoUtils.buildCallbackJson.
	 */
	void addSimplePacket(Bundle bundle, SimpleQuickHttpRequest.Callback callback);
}
