/*
 * Repeatedly updates the stay time of the EventManager's startup duration event and writes it to
 * the database. This happens only while pageDepth is positive and that event exists.
 */
package com.letv.tvos.statistics;

import com.letv.tvos.statistics.application.database.EventDatabase;

final class StayTimeUpdater implements Runnable {
    final SessionStarter owner;

    StayTimeUpdater(SessionStarter _owner) {
        this.owner = _owner;
    }

    @Override
    public final void run() {
        if (this.owner.owner.eventManager.pageDepth > 0 && this.owner.owner.eventManager.startupDurEvent != null) {
            // For example, a device time of 1,000,000 and a current time of 1,045,000 give a stay
            // time of 45,000 ms.
            this.owner.owner.eventManager.startupDurEvent.setStayTime(System.currentTimeMillis() - this.owner.owner.eventManager.startupDurEvent.getDeviceTime());
            EventDatabase.getInstance(this.owner.owner.eventManager.appContext).insertStartupDurEvent(this.owner.owner.eventManager.startupDurEvent);
        }
    }
}
