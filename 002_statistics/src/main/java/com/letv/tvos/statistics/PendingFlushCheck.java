/*
 * Scheduled check that posts a PendingFlushTask when the EventManager's eventList is not empty.
 * The store itself then runs on the handler's thread, not on the thread running this check.
 */
package com.letv.tvos.statistics;

final class PendingFlushCheck implements Runnable {
    final SessionStarter owner;

    PendingFlushCheck(SessionStarter _owner) {
        this.owner = _owner;
    }

    @Override
    public final void run() {
        if (!this.owner.owner.eventManager.eventList.isEmpty()) {
            this.owner.owner.eventManager.handler.post(new PendingFlushTask(this));
        }
    }
}
