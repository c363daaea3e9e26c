/*
 * remainingTime starts at the delay, drops on each scheduler tick, and resets to interval once the
 * callback runs.
 */
package com.letv.tvos.statistics.scheduler;

public final class TimedTask {
    public Runnable callback;
    public long interval;
    public long remainingTime;

    public TimedTask(long initialDelay, long timeInterval, Runnable runnable) {
        this.interval = timeInterval;
        this.callback = runnable;
        this.remainingTime = initialDelay;
    }
}
