package com.cmcc.sso.service;

import android.os.Bundle;

/**
 * Takes the result Bundle of a command; handed in by the client app.
 */
public interface IPCCallback {
	/**
	 * Gets the answer Bundle of the command it came with.
	 */
	void onResult(Bundle result);
}
