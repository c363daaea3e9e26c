/*
 * Background task that hands the given events to the EventDatabase's updateEvents, opened with the
 * app context of PurgeController's EventManager. onPostExecute is empty, so nothing follows the
 * update.
 */
package com.letv.tvos.statistics;

import com.letv.tvos.statistics.application.BackgroundTask;
import com.letv.tvos.statistics.application.database.EventDatabase;

import java.util.List;

final class EventPurgeTask implements BackgroundTask {
    final PurgeController owner;
    private final List pending;

    EventPurgeTask(PurgeController _owner, List _pending) {
        this.owner = _owner;
        this.pending = _pending;
    }

    @Override
    public final Object doInBackground() {
        EventDatabase.getInstance(this.owner.eventManager.appContext).updateEvents(this.pending);
        return null;
    }

    @Override
    public final void onPostExecute(Object result) {
    }
}
