/*
 * Process-wide scheduler created eagerly as a single instance. It wraps a
 * ScheduledThreadPoolExecutor that starts with one core thread, whose size can be changed later,
 * and passes both schedule methods straight through to it.
 */
package com.mibenia.sharp.gameserver.core;

import com.mibenia.sharp.container.LogUncaughtExceptionHandler;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 房间和容器共用的定时线程池 <br>
 */
public class ScheduleTaskExectutor {
	private static final ScheduleTaskExectutor INSTANCE = new ScheduleTaskExectutor();
	private ScheduledThreadPoolExecutor executor;

	private ScheduleTaskExectutor() {
		// With a core size of 1, tasks run one at a time until setScheduleThreadPoolSize raises
		// it.
		executor = new ScheduledThreadPoolExecutor(1, new ThreadFactory() {
			private AtomicInteger threadCount = new AtomicInteger();

			@Override
			public Thread newThread(Runnable r) {
				// Threads are named ScheduleTask-1, ScheduleTask-2 and so on. As daemons, they do
				// not keep the JVM running.
				Thread t = new Thread(r, "ScheduleTask-" + threadCount.incrementAndGet());
				t.setDaemon(true);
				t.setUncaughtExceptionHandler(LogUncaughtExceptionHandler.LOG_HANDLER);
				return t;
			}
		});
	}

	public static ScheduleTaskExectutor get() {
		return INSTANCE;
	}

	public void setScheduleThreadPoolSize(int size) {
		// Takes effect on the live executor. A ScheduledThreadPoolExecutor runs with its core size
		// as its thread count.
		executor.setCorePoolSize(size);
	}

	public ScheduledFuture<?> scheduleAtFixedRate(Runnable r, long initialDelay, long period, TimeUnit unit) {
		return executor.scheduleAtFixedRate(r, initialDelay, period, unit);
	}

	public ScheduledFuture<?> schedule(Runnable r, long delay, TimeUnit unit) {
		return executor.schedule(r, delay, unit);
	}
}
