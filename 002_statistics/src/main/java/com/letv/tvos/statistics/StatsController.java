/*
 * Runnable holding the EventManager that SessionStarter reaches through this controller; each run
 * hands LoaderTask a new SessionStarter.
 */
package com.letv.tvos.statistics;

import com.letv.tvos.statistics.application.LoaderTask;

/**
 * Posted once at setup: starts the session bootstrap (SessionStarter) in the background.
 */
final class StatsController implements Runnable {
    final EventManager eventManager;

    StatsController(EventManager eventManager) {
        this.eventManager = eventManager;
    }

    @Override
    public final void run() {
        new LoaderTask<Object>().load(new SessionStarter(this));
    }
}
