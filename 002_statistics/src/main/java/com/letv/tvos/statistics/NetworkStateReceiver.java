/*
 * Caches the active network in a static field that NetworkCheckTask reads. refreshNetworkInfo
 * fills it on demand, and each broadcast this receiver gets fills it again. ConnectivityManager
 * returns null when no network is active, so readers must check for null.
 */
package com.letv.tvos.statistics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

final class NetworkStateReceiver extends BroadcastReceiver {
    public static NetworkInfo activeNetworkInfo;

    public static void refreshNetworkInfo(Context context) {
        activeNetworkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        activeNetworkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
    }
}
