/*
 * Base for periodic jobs. A subclass implements runTask, and run wraps each call: it counts the
 * run, stamps the start time and logs entry and exit. TaskScheduler fills the container field when
 * the task is registered. It then hands the task to a ScheduledExecutorService as a Runnable,
 * using the delay, period and time unit kept here.
 */
package com.mibenia.sharp.container.task;

import com.mibenia.sharp.container.Container;
import com.mibenia.sharp.container.log.Logger;
import com.mibenia.sharp.container.log.LoggerFactory;

import java.util.Date;
import java.util.concurrent.TimeUnit;

public abstract class BaseTask implements Runnable {

    private static Logger logger = LoggerFactory.get(BaseTask.class);

    private int initialDelay;

    private int repeat;

    private TimeUnit timeUnit;

    /**
     * Set at the start of each run, before runTask is called, so it records when the latest run
     * began even if that run threw.
     */
    private Date lastRunTime;

    protected Container container;

    private int runTimes;

    public int getRunTimes() {
        return runTimes;
    }

    public int getInitialDelay() {
        return initialDelay;
    }

    public void setInitialDelay(int initialDelay) {
        this.initialDelay = initialDelay;
    }

    public int getRepeat() {
        return repeat;
    }

    public void setRepeat(int repeat) {
        this.repeat = repeat;
    }

    public TimeUnit getTimeUnit() {
        return timeUnit;
    }

    public void setTimeUnit(TimeUnit timeUnit) {
        this.timeUnit = timeUnit;
    }

    @Override
    public void run() {
        runTimes++;
        lastRunTime = new Date();

        logger.info(">>>runTask:" + this.getClass().getSimpleName() + " ");
        // Any Exception is logged and swallowed, because an exception escaping a
        // scheduleAtFixedRate task cancels all of its later runs. Errors still propagate.
        try {
            runTask(container);
        } catch (Exception e) {
            logger.error(this.getClass().getSimpleName() + " run:" + e.getMessage(), e);
        } finally {
            logger.info("<<<runTask:" + this.getClass().getSimpleName());
        }
    }

    public Date getLastRunTime() {
        return lastRunTime;
    }

    public void setLastRunTime(Date lastRunTime) {
        this.lastRunTime = lastRunTime;
    }

    public abstract void runTask(Container container) throws Exception;

    @Override
    public String toString() {
        return this.getClass().getName() + " [initialDelay=" + initialDelay + ", repeat=" + repeat + ", timeUnit=" + timeUnit + ", container=" + container + "]";
    }
}
