/*
 * PendingFlushCheck posts this to the handler. On the handler's thread it asks the EventManager to
 * store its pending events.
 */
package com.letv.tvos.statistics;

final class PendingFlushTask implements Runnable {
    final PendingFlushCheck owner;

    PendingFlushTask(PendingFlushCheck _owner) {
        this.owner = _owner;
    }

    @Override
    public final void run() {
        this.owner.owner.owner.eventManager.storePendingEvents();
    }
}
