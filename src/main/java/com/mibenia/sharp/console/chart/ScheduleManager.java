/*
 * Shares one 16-thread scheduled pool across the program through a singleton built on the first
 * get(); chart panels schedule their repeating sampling on it.
 */
package com.mibenia.sharp.console.chart;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public final class ScheduleManager {

	private ScheduledExecutorService service = Executors.newScheduledThreadPool(16);

	private static class InstanceHolder {
		static ScheduleManager instance = new ScheduleManager();
	}

	public static ScheduleManager get() {
		return InstanceHolder.instance;
	}

	private ScheduleManager() {
	}

	public ScheduledFuture<?> scheduleAtFixedRate(Runnable command, long initialDelay, long period,
			TimeUnit unit) {
		return service.scheduleAtFixedRate(command, initialDelay, period, unit);
	}

	public void cancelAll() {
		// shutdown stops the old pool's periodic tasks from running again, and any later
		// scheduling goes to the fresh pool.
		service.shutdown();
		service = Executors.newScheduledThreadPool(16);
	}

}
