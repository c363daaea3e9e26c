/*
 * Start-up result callback; the checkers send their request only on true.
 */
package com.letv.tvos.paysdk;

/**
 * Told by initSDK whether the keys are loaded and libchecktime.so is in place.
 */
interface SdkReadyListener {
	void onSdkReady(boolean success);
}
