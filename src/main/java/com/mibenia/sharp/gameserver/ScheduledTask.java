/*
 * Holds the delay, period and time unit a scheduler reads when it starts this task at a fixed
 * rate, and keeps the returned future so cancel() can stop later runs. cancel() does nothing until
 * setFuture has been called. timeUnit defaults to seconds.
 */
package com.mibenia.sharp.gameserver;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * 定时任务,由 SessionAware.scheduleAtFixedRate 按固定频率执行 <br>
 * initialDelay 之后每隔 period 执行一次 run(),直到 cancel()
 */
public abstract class ScheduledTask implements Runnable {

	private long initialDelay;

	private long period;

	private TimeUnit timeUnit = TimeUnit.SECONDS;

	/**
	 * Volatile so that a future stored by the scheduling thread is seen by any other thread that
	 * calls cancel().
	 */
	private volatile ScheduledFuture<?> future;

	public long getInitialDelay() {
		return initialDelay;
	}

	public void setInitialDelay(long initialDelay) {
		this.initialDelay = initialDelay;
	}

	public long getPeriod() {
		return period;
	}

	public void setPeriod(long period) {
		this.period = period;
	}

	public TimeUnit getTimeUnit() {
		return timeUnit;
	}

	public void setTimeUnit(TimeUnit timeUnit) {
		this.timeUnit = timeUnit;
	}

	public void setFuture(ScheduledFuture<?> future) {
		this.future = future;
	}

	/**
	 * 停止任务
	 */
	public void cancel() {
		if (future != null) {
			// Passing false lets a run already in progress finish, and only later runs are
			// stopped.
			future.cancel(false);
		}
	}
}
