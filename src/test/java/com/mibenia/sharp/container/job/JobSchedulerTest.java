/*
 * Registers three schedulables before init. TickJob fires every second. FailingJob's cron fires
 * only in 2099, so it runs only when asked for by name. TickTask starts with no delay. Runs are
 * counted in static counters that the tests poll, and then each is triggered by class name through
 * runJob or runTask.
 */
package com.mibenia.sharp.container.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.mibenia.sharp.container.Container;
import com.mibenia.sharp.container.task.BaseTask;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Cron jobs and tasks are scheduled by the container and can be run by class name.
 */
public class JobSchedulerTest {
    /**
     * These are atomic because scheduler threads increment them while the test thread reads them.
     */
    static final AtomicInteger TICKS = new AtomicInteger();
    static final AtomicInteger ATTEMPTS = new AtomicInteger();
    static final AtomicInteger TASK_RUNS = new AtomicInteger();

    public static class TickJob extends BaseJob {
        public void runJob(Container container) {
            TICKS.incrementAndGet();
        }
    }

    public static class FailingJob extends BaseJob {
        public void runJob(Container container) throws Exception {
            ATTEMPTS.incrementAndGet();
            throw new IllegalStateException("boom");
        }
    }

    public static class TickTask extends BaseTask {
        public void runTask(Container container) {
            TASK_RUNS.incrementAndGet();
        }
    }

    private static Container container = Container.get();

    @BeforeClass
    public static void start() throws Exception {
        TickJob tick = new TickJob();
        // Six fields with a leading seconds field, so this fires every second.
        tick.setCronExpression("* * * * * ?");
        container.registerJob(tick);
        FailingJob failing = new FailingJob();
        // The seventh field is the year, so this cron never fires while the test runs.
        failing.setCronExpression("0 0 0 1 1 ? 2099");
        failing.setRetryCount(2);
        failing.setRetryPeriod(10);
        container.registerJob(failing);
        TickTask task = new TickTask();
        task.setInitialDelay(0);
        task.setRepeat(1);
        task.setTimeUnit(TimeUnit.SECONDS);
        container.registerTask(task);
        // Jobs and the task are registered before init so the scheduler starts with them.
        container.init();
        container.start();
    }

    @AfterClass
    public static void stop() throws Exception {
        container.destroy();
    }

    @Test
    public void cronJobRunsAndRunsByName() throws Exception {
        long end = System.currentTimeMillis() + 3000;
        // Waits up to 3 s for at least two scheduled ticks.
        while (TICKS.get() < 2 && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertTrue(TICKS.get() >= 2);
        int before = TICKS.get();
        // runJob returns true for a registered class name and has run the job by the time it
        // returns, so the count has already grown.
        assertTrue(container.runJob(TickJob.class.getName()));
        assertTrue(TICKS.get() > before);
        assertFalse(container.runJob("no.such.Job"));
    }

    @Test
    public void failingJobIsRetried() {
        // One attempt plus 2 retries gives 3 attempts. getRetryTimes reports 2, and the last
        // exception is kept.
        assertTrue(container.runJob(FailingJob.class.getName()));
        // removeJob returns the job it removed, so asking for it by name afterwards gives false.
        BaseJob job = container.getJobScheduler().removeJob(FailingJob.class.getName());
        assertEquals(3, ATTEMPTS.get());
        assertEquals(2, job.getRetryTimes());
        assertEquals("boom", job.getLastError().getMessage());
        assertFalse(container.runJob(FailingJob.class.getName()));
    }

    @Test(expected = IllegalArgumentException.class)
    public void badCronRefused() {
        BaseJob job = new TickJob();
        // Text that is not a cron expression is refused when the job is registered.
        job.setCronExpression("every minute");
        container.registerJob(job);
    }

    @Test
    public void taskRunsAndRunsByName() throws Exception {
        long end = System.currentTimeMillis() + 3000;
        while (TASK_RUNS.get() < 1 && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        int before = TASK_RUNS.get();
        assertTrue(before >= 1);
        assertTrue(container.runTask(TickTask.class.getName()));
        assertTrue(TASK_RUNS.get() > before);
        assertFalse(container.runTask("no.such.Task"));
    }
}
