/*
 * getInstance lazily creates the single scheduler and a Timer that ticks every 20000 ms. schedule
 * adds a TimedTask, and SchedulerTickTask counts it down on each tick.
 */
package com.letv.tvos.statistics.scheduler;

import java.util.LinkedList;
import java.util.Timer;

public final class TaskScheduler {
    private static TaskScheduler instance;
    LinkedList<TimedTask> tasks = new LinkedList<TimedTask>();
    private Timer timer;

    public static TaskScheduler getInstance() {
        if (TaskScheduler.instance == null) {
            TaskScheduler.instance = new TaskScheduler();
            TaskScheduler.instance.timer = new Timer();
            // Timing follows the ticks: a delay of 15000 reaches -5000 after one tick and fires
            // then. An interval of 25000 fires every second tick, so every 40000 ms.
            TaskScheduler.instance.timer.schedule(new SchedulerTickTask(TaskScheduler.instance), 0L, 20000L);
        }
        return TaskScheduler.instance;
    }

    public final TimedTask schedule(long delay, long interval, Runnable runnable) {
        TimedTask taskToSchedule = new TimedTask(delay, interval, runnable);
        // The timer thread walks the list under the same lock.
        synchronized (this.tasks) {
            this.tasks.add(taskToSchedule);
        }
        return taskToSchedule;
    }
}
