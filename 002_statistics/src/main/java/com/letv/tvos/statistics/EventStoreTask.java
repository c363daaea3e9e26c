/*
 * Background task that hands the given events to the EventDatabase's insertEvents, opened with the
 * app context of StoreController's EventManager. onPostExecute is empty, so nothing follows the
 * insert.
 */
package com.letv.tvos.statistics;

import com.letv.tvos.statistics.application.BackgroundTask;
import com.letv.tvos.statistics.application.database.EventDatabase;

import java.util.List;

final class EventStoreTask implements BackgroundTask {
    final StoreController owner;
    private final List pending;

    EventStoreTask(StoreController _owner, List _pending) {
        this.owner = _owner;
        this.pending = _pending;
    }

    @Override
    public final Object doInBackground() {
        EventDatabase.getInstance(this.owner.eventManager.appContext).insertEvents(this.pending);
        return null;
    }

    @Override
    public final void onPostExecute(Object result) {
    }
}
