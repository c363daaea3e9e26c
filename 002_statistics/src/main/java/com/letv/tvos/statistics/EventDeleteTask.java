/*
 * Background task that deletes the given events from the EventDatabase, opened with the owning
 * EventManager's app context. onPostExecute is empty, so nothing follows the delete.
 */
package com.letv.tvos.statistics;

import com.letv.tvos.statistics.application.BackgroundTask;
import com.letv.tvos.statistics.application.database.EventDatabase;

import java.util.List;

final class EventDeleteTask implements BackgroundTask {
    final EventManager owner;
    private final List pending;

    EventDeleteTask(EventManager _owner, List eventsToDelete) {
        this.owner = _owner;
        this.pending = eventsToDelete;
    }

    @Override
    public final Object doInBackground() {
        EventDatabase.getInstance(this.owner.appContext).deleteEvents(this.pending);
        return null;
    }

    @Override
    public final void onPostExecute(Object result) {
    }
}
