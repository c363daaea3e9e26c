package com.letv.tvos.statistics;

final class NetworkCheckTask implements Runnable {
    final SessionStarter owner;

    NetworkCheckTask(SessionStarter _owner) {
        this.owner = _owner;
    }

    @Override
    public final void run() {
        // The policy is rechecked on every run. The actual work is posted to the handler rather
        // than done on the timer thread.
        if (ReportConfig.reportPolicy == 2 && NetworkStateReceiver.activeNetworkInfo != null && NetworkStateReceiver.activeNetworkInfo.isConnected()) {
            this.owner.owner.eventManager.handler.post(new ConnectionStateUpdater(this));
        }
    }
}
