/*
 * Starts a reporting session. In the background it drops old stored data. When that finishes, it
 * sets up uploading according to the report policy and registers two repeating jobs: one refreshes
 * the startup stay time, and one flushes pending events.
 */
package com.letv.tvos.statistics;

import com.letv.tvos.statistics.application.BackgroundTask;
import com.letv.tvos.statistics.application.database.EventDatabase;
import com.letv.tvos.statistics.util.TimeSync;

final class SessionStarter implements BackgroundTask {
    final StatsController owner;

    SessionStarter(StatsController _owner) {
        this.owner = _owner;
    }

    @Override
    public final Object doInBackground() {
        // Drop stored data older than 48 hours
        EventDatabase.getInstance(this.owner.eventManager.appContext).deleteDataBefore(String.valueOf(TimeSync.getCurrentTime() - 172800000L));
        return null;
    }

    @Override
    public final void onPostExecute(Object result) {
        // With the interval policy, the network check starts with no delay and repeats every
        // reportTimeInterval ms. With the launch policy, stored events are uploaded once, right
        // away, with true. Any other policy uploads nothing here.
        if (ReportConfig.reportPolicy == LetvEventAgent.REPORT_POLICY_INTERVAL) {
            this.owner.eventManager.scheduler.schedule(0L, ReportConfig.reportTimeInterval, new NetworkCheckTask(this));
        } else if (ReportConfig.reportPolicy == LetvEventAgent.REPORT_POLICY_LAUNCH) {
            this.owner.eventManager.uploadStoredEvents(true);
        }
        // These two jobs are registered whatever the policy is.
        this.owner.eventManager.scheduler.schedule(20000L, 15000L, new StayTimeUpdater(this));
        this.owner.eventManager.scheduler.schedule(15000L, 15000L, new PendingFlushCheck(this));
    }
}
