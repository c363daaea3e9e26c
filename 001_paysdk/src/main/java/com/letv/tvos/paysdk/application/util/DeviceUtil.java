/*
 * Static helpers that each ask one source: the package check in AppUtil, WifiManager, the eth0
 * sysfs file or ConnectivityManager. Each gives false or null instead of throwing when that
 * service, file or connection is missing.
 */
package com.letv.tvos.paysdk.application.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * Device facts: platform package, MAC addresses and network state.
 */
public class DeviceUtil {

	/**
	 * True when the given platform package (the Stv game center) is installed, false for a null
	 * context.
	 */
	public static boolean LetvPayORStvPay(Context context, String packageName) {
		if (context == null) {
			return false;
		}
		return AppUtil.isAppInstalled(context, packageName);
	}

	/**
	 * MAC address of the Wi-Fi interface, or null when there is none.
	 */
	public static String getMacAddress(Context context) {
		// Going through the application context keeps the system service from being tied to an
		// activity context.
		WifiManager wifiManager = (WifiManager) context.getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE);
		if (wifiManager == null) {
			return null;
		}
		WifiInfo info = wifiManager.getConnectionInfo();
		return info == null ? null : info.getMacAddress();
	}

	/**
	 * MAC address of the wired interface eth0, read from sysfs; null when it cannot be read.
	 */
	public static String getEth0MacAddress(Context context) {
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader("/sys/class/net/eth0/address"));
			String line = reader.readLine();
			// Only the first line is read; trim removes its trailing newline and any spaces.
			return line == null ? null : line.trim();
		} catch (IOException e) {
			return null;
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * True when a network is connected.
	 */
	public static boolean isNetDeviceAvailable(Context context) {
		if (context == null) {
			return false;
		}
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (manager == null) {
			return false;
		}
		NetworkInfo info = manager.getActiveNetworkInfo();
		// No default network gives null; otherwise isConnected decides, so a network still
		// connecting counts as unavailable.
		return info != null && info.isConnected();
	}
}
