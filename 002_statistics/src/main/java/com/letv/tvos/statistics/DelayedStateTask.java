/*
 * Runnable that asks its owning EventManager to upload the stored events, passing false.
 */
package com.letv.tvos.statistics;

final class DelayedStateTask implements Runnable {
    final EventManager owner;

    DelayedStateTask(EventManager _owner) {
        this.owner = _owner;
    }

    @Override
    public final void run() {
        this.owner.uploadStoredEvents(false);
    }
}
