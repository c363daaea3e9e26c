/*
 * Sits in the scheduler's package so it can reach TaskScheduler.tasks and SchedulerTickTask.
 * takeOver cancels the real timer by reflection, and tick waits for the periodic jobs to be
 * registered before running one tick on the calling thread.
 */
package com.letv.tvos.statistics.scheduler;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.Field;
import java.util.Timer;

/**
 * Stands in for the scheduler's 20 s timer: tick() runs one tick on the test thread, once the
 * session's periodic jobs are registered.
 */
public final class Ticks {
	public static void tick() throws InterruptedException {
		// Waits up to 1000 rounds for at least two registered tasks, then runs the tick anyway.
		for (int i = 0; i < 1000 && TaskScheduler.getInstance().tasks.size() < 2; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(5);
		}
		new SchedulerTickTask(TaskScheduler.getInstance()).run();
	}

	/** Stops the real timer, so only tick() runs the session's periodic jobs. */
	public static void takeOver() {
		try {
			Field timer = TaskScheduler.class.getDeclaredField("timer");
			timer.setAccessible(true);
			((Timer) timer.get(TaskScheduler.getInstance())).cancel();
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}
