package com.letv.tvos.statistics.scheduler;

import java.util.Iterator;
import java.util.TimerTask;

final class SchedulerTickTask extends TimerTask {
    final TaskScheduler scheduler;

    SchedulerTickTask(TaskScheduler scheduler) {
        this.scheduler = scheduler;
    }

    @Override
    public final void run() {
        // Each tick advances every task by the timer period and fires the ones that are due
        synchronized (this.scheduler.tasks) {
            Iterator<TimedTask> it = this.scheduler.tasks.iterator();
            while (it.hasNext()) {
                TimedTask timedTask = it.next();
                // A delay of 0 still waits for the next tick, since 0 - 20000 is below zero. An
                // interval of 0 or less fires on every tick.
                timedTask.remainingTime -= 20000L;
                if (timedTask.remainingTime <= 0L) {
                    if (timedTask.callback != null) {
                        // Callbacks run on the timer thread inside this loop, so a slow callback
                        // delays every later task and any schedule call waiting for the lock.
                        timedTask.callback.run();
                    }
                    timedTask.remainingTime = timedTask.interval;
                }
            }
        }
    }
}
