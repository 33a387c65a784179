/*
 * Schedules each registered job at its next cron time on a pool of five threads, and after every
 * run works out the next time again. Jobs are keyed by class name. registerJob stores a job and,
 * once start has run, schedules it at once; initJobs schedules all stored jobs. start must come
 * first, because schedule uses the executor it creates. removeJob and stop end a job's chain of
 * runs.
 */
package com.mibenia.sharp.container.job;

import com.mibenia.sharp.container.Container;
import com.mibenia.sharp.container.log.Logger;
import com.mibenia.sharp.container.log.LoggerFactory;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.quartz.CronExpression;

/**
 * Job调度器,按每个Job的cron表达式计算下次执行时间并调度
 */
public class JobScheduler {

    private static Logger logger = LoggerFactory.get(JobScheduler.class);

    private static final int DEFAULT_POOL_SIZE = 5;

    private ScheduledExecutorService service;

    private AtomicInteger threadCounter = new AtomicInteger();

    private Map<String, BaseJob> jobMap = new ConcurrentHashMap<String, BaseJob>();

    private Map<String, ScheduledFuture<?>> futureMap = new ConcurrentHashMap<String, ScheduledFuture<?>>();

    public void registerJob(BaseJob job) {
        if (job.getCronExpression() == null || !CronExpression.isValidExpression(job.getCronExpression())) {
            throw new IllegalArgumentException("bad cron expression:" + job.getCronExpression());
        }
        job.container = Container.get();
        // A second job of the same class replaces the first; the identity check in schedule then
        // ends the old job's chain.
        jobMap.put(job.getClass().getName(), job);
        if (service != null) {
            schedule(job);
        }
    }

    public void start() {
        service = Executors.newScheduledThreadPool(DEFAULT_POOL_SIZE, new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                return new Thread(r, "JobScheduler-" + threadCounter.incrementAndGet());
            }
        });
    }

    public void initJobs() {
        for (BaseJob job : jobMap.values()) {
            schedule(job);
        }
    }

    private void schedule(final BaseJob job) {
        final String id = job.getClass().getName();
        try {
            Date next = job.getNextDate();
            // No later cron time, a removed or replaced job, or a shut-down executor each end the
            // chain here.
            if (next == null || jobMap.get(id) != job || service.isShutdown()) {
                return;
            }
            logger.info("schedule job:" + job + " at " + next);
            // A next time already past gives a negative delay, which the executor treats as run at
            // once. The future is stored so removeJob can cancel the pending run, and each
            // reschedule overwrites it.
            futureMap.put(id, service.schedule(new Runnable() {
                @Override
                public void run() {
                    job.run();
                    schedule(job);
                }
            }, next.getTime() - System.currentTimeMillis(), TimeUnit.MILLISECONDS));
        } catch (Exception e) {
            // Failures here are only logged, and the job's chain then stops.
            logger.error("can not schedule job:" + id, e);
        }
    }

    public void stop() {
        logger.info("stop schedule");
        if (service != null) {
            // shutdownNow interrupts running jobs; a BaseJob asleep between retries then stops.
            service.shutdownNow();
        }
    }

    public List<BaseJob> getJobs() {
        return new ArrayList<BaseJob>(jobMap.values());
    }

    public boolean runJob(String id) {
        BaseJob job = jobMap.get(id);
        if (job == null) {
            return false;
        }
        // Runs on the caller's thread; because BaseJob.run is synchronized, this waits for a
        // scheduled run of the same job already in progress.
        job.run();
        return true;
    }

    public BaseJob removeJob(String id) {
        ScheduledFuture<?> future = futureMap.remove(id);
        if (future != null) {
            // false lets a running job finish; its reschedule then finds the job gone from jobMap.
            future.cancel(false);
        }
        return jobMap.remove(id);
    }

    public void removeAllJobs() {
        // Iterates over a copy of the keys because removeJob changes the map.
        for (String id : new ArrayList<String>(jobMap.keySet())) {
            removeJob(id);
        }
    }
}
