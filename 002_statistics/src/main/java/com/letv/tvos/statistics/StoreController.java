/*
 * Runnable pairing an EventManager with a batch of events; when run, it gives LoaderTask a new
 * EventStoreTask, which reaches the manager through this controller's package-visible field.
 */
package com.letv.tvos.statistics;

import com.letv.tvos.statistics.application.LoaderTask;
import com.letv.tvos.statistics.model.Event;

import java.util.List;

/**
 * Posted with a batch taken from the queue: stores it in the database in the background
 * (EventStoreTask).
 */
final class StoreController implements Runnable {
    final EventManager eventManager;
    private final List<Event> events;

    StoreController(EventManager eventManager, List<Event> events) {
        this.eventManager = eventManager;
        this.events = events;
    }

    @Override
    public final void run() {
        new LoaderTask<Object>().load(new EventStoreTask(this, events));
    }
}
