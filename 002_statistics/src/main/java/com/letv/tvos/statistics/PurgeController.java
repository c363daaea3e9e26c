/*
 * Runnable that, when run, gives LoaderTask a new EventPurgeTask built from itself and the event
 * list. It keeps the manager in a package-visible field so the task can reach it through this
 * controller.
 */
package com.letv.tvos.statistics;

import com.letv.tvos.statistics.application.LoaderTask;
import com.letv.tvos.statistics.model.Event;

import java.util.List;

/**
 * Posted after a time sync with the events whose proof time was filled in: writes them back to the
 * database in the background (EventPurgeTask).
 */
final class PurgeController implements Runnable {
    final EventManager eventManager;
    private final List<Event> events;

    PurgeController(EventManager eventManager, List<Event> events) {
        this.eventManager = eventManager;
        this.events = events;
    }

    @Override
    public final void run() {
        // Each run uses a new LoaderTask, so running this twice starts two purges of the same
        // list.
        new LoaderTask<Object>().load(new EventPurgeTask(this, events));
    }
}
