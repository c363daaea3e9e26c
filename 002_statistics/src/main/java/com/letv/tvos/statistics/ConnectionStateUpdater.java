/*
 * NetworkCheckTask posts this to the handler. It follows three owner links to the EventManager and
 * uploads stored events with false.
 */
package com.letv.tvos.statistics;

final class ConnectionStateUpdater implements Runnable {
    final NetworkCheckTask owner;

    ConnectionStateUpdater(NetworkCheckTask _owner) {
        this.owner = _owner;
    }

    @Override
    public final void run() {
        this.owner.owner.owner.eventManager.uploadStoredEvents(false);
    }
}
