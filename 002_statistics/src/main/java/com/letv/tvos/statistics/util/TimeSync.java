/*
 * Keeps a millisecond offset between local and server time. requestTimeSync sets syncState to 1
 * and sends a proof-time request. TimeSyncCallback then calls adjustOffset and sets the state to
 * 2, or sets it back to 0 on failure. getCurrentTime and getSyncedTime add the offset to the
 * system clock. registerTimeReceiver re-syncs after time or date changes.
 */
package com.letv.tvos.statistics.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.letv.tvos.statistics.application.RequestDispatcher;
import com.letv.tvos.statistics.application.network.IRequest;
import com.letv.tvos.statistics.application.network.RequestFactory;

/**
 * 时间校准
 */
public final class TimeSync {

    private static TimeSyncListener timeSyncListener;
    /** 本地时间和服务器时间的时差(ms) */
    public static long timeOffset = 0;
    /**　校准的状态:0 未校准，1校准中，2校准完成 */
    public static int syncState = 0;

    private static BroadcastReceiver timeChangeReceiver;

    /**
     * 返回经过校准的当前时间,若还未校准成功返回的就是系统时间
     * 
     * @return 校准后的当前时间(ms)
     */
    public static long getCurrentTime() {
        // While timeOffset is 0, either before any sync or after a small drift, this equals the
        // system clock.
        return System.currentTimeMillis() + timeOffset;
    }

    /**
     * 返回经过校准的当前时间,若还未校准成功返回的就是系统时间
     * 
     * @return 校准后的当前时间(ms)
     */
    public static long getSyncedTime() {
        return System.currentTimeMillis() + timeOffset;
    }

    public static void adjustOffset(long srvTime, long localTime) {
        long offset = srvTime - localTime;
        // 偏差在30分钟以内，不调整时差
        if (Math.abs(offset) < 30 * 60 * 1000) {
            timeOffset = 0l;
        } else {
            timeOffset = offset;
        }
        if (timeSyncListener != null) {
            // The listener gets the corrected current time and the offset that was stored.
            timeSyncListener.adjustOffset(System.currentTimeMillis() + timeOffset, timeOffset);
        }
    }

    public static void setTimeSyncListener(TimeSyncListener listener) {
        timeSyncListener = listener;
    }

    public static void requestTimeSync() {
        syncState = 1;
        String mac = DeviceInfo.macAddress;
        String uuid = DeviceInfo.uuid;
        // The request carries the MAC and uuid from DeviceInfo, so DeviceInfo.init should have run
        // first for the MAC to be set.
        IRequest request = RequestFactory.getInstance().createProofTime(mac, uuid);
        RequestDispatcher.getInstance().execute(request, new TimeSyncCallback());
    }

    public static void registerTimeReceiver(Context context) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_TIME_CHANGED);
        intentFilter.addAction(Intent.ACTION_DATE_CHANGED);

        // Each call creates a new receiver and overwrites the field, and any registration
        // exception is ignored.
        timeChangeReceiver = new TimeChangeReceiver();
        try {
            context.registerReceiver(timeChangeReceiver, intentFilter);
        } catch (Exception e) {
        }
    }
}
