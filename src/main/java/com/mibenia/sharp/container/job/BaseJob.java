/*
 * Base for scheduled jobs: holds a cron expression, retry settings and run statistics, and runs
 * the subclass's runJob with retries. run counts the run, records its start time and resets
 * retryTimes. It then calls runJob until it returns or the retries are used up, sleeping
 * retryPeriod between attempts. The container field is filled by JobScheduler.registerJob before
 * the job is scheduled.
 */
package com.mibenia.sharp.container.job;

import com.mibenia.sharp.container.Container;
import com.mibenia.sharp.container.log.Logger;
import com.mibenia.sharp.container.log.LoggerFactory;

import java.text.ParseException;
import java.util.Date;

import org.quartz.CronExpression;

/**
 * 按cron表达式执行的Job,失败时按retryPeriod(毫秒)重试retryCount次
 */
public abstract class BaseJob implements Runnable {

    private static Logger logger = LoggerFactory.get(BaseJob.class);

    private String cronExpression;

    /**
     * Milliseconds slept before each retry.
     */
    private long retryPeriod;

    /**
     * Retries allowed after the first failed attempt.
     */
    private int retryCount;

    /**
     * Retries made in the current run, reset when it starts.
     */
    private int retryTimes;

    private Throwable lastError;

    private Date lastRunTime;

    private int runTimes;

    protected Container container;

    public String getCronExpression() {
        return cronExpression;
    }

    public void setCronExpression(String cronExpression) {
        this.cronExpression = cronExpression;
    }

    /**
     * 下次执行时间
     */
    public Date getNextDate() throws ParseException {
        // Parses the expression on every call; returns null when there is no later time and throws
        // ParseException for a bad expression.
        return new CronExpression(cronExpression).getNextValidTimeAfter(new Date());
    }

    public long getRetryPeriod() {
        return retryPeriod;
    }

    public void setRetryPeriod(long retryPeriod) {
        this.retryPeriod = retryPeriod;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public int getRetryTimes() {
        return retryTimes;
    }

    public Throwable getLastError() {
        return lastError;
    }

    public Date getLastRunTime() {
        return lastRunTime;
    }

    public int getRunTimes() {
        return runTimes;
    }

    /**
     * Synchronized, so a manual run and a scheduled run of the same job never overlap; the second
     * waits.
     */
    @Override
    public synchronized void run() {
        runTimes++;
        lastRunTime = new Date();
        retryTimes = 0;
        logger.info(">>>runJob:" + this.getClass().getSimpleName());
        try {
            while (true) {
                try {
                    runJob(container);
                    return;
                } catch (Exception e) {
                    // Keeps the most recent failure; a later success does not clear it.
                    lastError = e;
                    logger.error(this.getClass().getSimpleName() + " run:" + e.getMessage(), e);
                    // Example: retryCount 2 gives three attempts, since failures at retryTimes 0
                    // and 1 retry and the one at 2 stops; retryCount 0 gives one attempt.
                    if (retryTimes >= retryCount) {
                        return;
                    }
                }
                retryTimes++;
                logger.info(this.getClass().getSimpleName() + " retry " + retryTimes + "/" + retryCount + " after " + retryPeriod + "ms");
                Thread.sleep(retryPeriod);
            }
        } catch (InterruptedException e) {
            // An interrupt during the sleep ends the run without further retries, and the finally
            // still logs the end.
            logger.warn(this.getClass().getSimpleName() + " interrupted");
        } finally {
            logger.info("<<<runJob:" + this.getClass().getSimpleName());
        }
    }

    public abstract void runJob(Container container) throws Exception;

    @Override
    public String toString() {
        return this.getClass().getName() + " [cronExpression=" + cronExpression + ", retryCount=" + retryCount + ", retryPeriod=" + retryPeriod + "]";
    }
}
