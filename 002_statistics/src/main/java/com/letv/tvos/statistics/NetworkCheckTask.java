package com.letv.tvos.statistics;

import android.net.NetworkInfo;

final class NetworkCheckTask implements Runnable {
    final SessionStarter owner;

    NetworkCheckTask(SessionStarter _owner) {
        this.owner = _owner;
    }

    @Override
    public final void run() {
        // The policy is rechecked on every run. The actual work is posted to the handler rather
        // than done on the timer thread.
        // Read once: the receiver may null the field between two reads.
        NetworkInfo networkInfo = NetworkStateReceiver.activeNetworkInfo;
        if (ReportConfig.reportPolicy == LetvEventAgent.REPORT_POLICY_INTERVAL && networkInfo != null && networkInfo.isConnected()) {
            this.owner.owner.eventManager.handler.post(new ConnectionStateUpdater(this));
        }
    }
}
