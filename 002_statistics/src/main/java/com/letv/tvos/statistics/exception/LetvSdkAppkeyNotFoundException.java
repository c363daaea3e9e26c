/*
 * An unchecked exception, so setup calls need no throws clause; its fixed message names both ways
 * to supply the key.
 */
package com.letv.tvos.statistics.exception;

/**
 * Thrown at setup when no app key was set and the host's manifest has no LetvSDKAppKey meta-data.
 */
public class LetvSdkAppkeyNotFoundException extends RuntimeException {

	public LetvSdkAppkeyNotFoundException() {
		super("LetvSDKAppKey not found: set it in the manifest meta-data or call setAppKey");
	}
}
