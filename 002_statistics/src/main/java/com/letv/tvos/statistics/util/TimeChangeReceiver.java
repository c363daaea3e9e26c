/*
 * Broadcast receiver that starts a fresh server time sync whenever it fires.
 */
package com.letv.tvos.statistics.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 时间监听广播
 */
final class TimeChangeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Each time or date change broadcast sends a new proof-time request.
        TimeSync.requestTimeSync();
    }
}
