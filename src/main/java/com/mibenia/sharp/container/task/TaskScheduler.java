/*
 * Keeps registered BaseTask instances by class name and runs them periodically on a five-thread
 * scheduled pool, or on demand through runTask. startSchedule schedules only what is in the map at
 * that moment, so tasks must be registered first. stopSchedule shuts the pool down.
 */
package com.mibenia.sharp.container.task;

import com.mibenia.sharp.container.Container;
import com.mibenia.sharp.container.log.Logger;
import com.mibenia.sharp.container.log.LoggerFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class TaskScheduler {

    private static Logger logger = LoggerFactory.get(TaskScheduler.class);

    private ScheduledExecutorService service;

    private static final int DEFAULT_POOL_SIZE = 5;

    private AtomicInteger threadCounter;

    /**
     * Keyed by the task's fully qualified class name, so registering a second instance of the same
     * class replaces the first.
     */
    private Map<String, BaseTask> taskMap = new HashMap<String, BaseTask>();

    public TaskScheduler() {
        this.threadCounter = new AtomicInteger();
        service = Executors.newScheduledThreadPool(DEFAULT_POOL_SIZE, new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                // Threads are named TaskScheduler-1, TaskScheduler-2 and so on from the shared
                // counter.
                return new Thread(r, "TaskScheduler-" + threadCounter.incrementAndGet());
            }
        });

    }

    public void registerTask(BaseTask baseTask) {
        if (baseTask.getTimeUnit() == null) {
            throw new IllegalArgumentException("task.timeUnit can not be null.");
        }
        baseTask.container = Container.get();
        taskMap.put(baseTask.getClass().getName(), baseTask);
    }

    public void startSchedule() {
        for (BaseTask task : taskMap.values()) {
            logger.info("schedule task:" + task);
            // The executor rejects a repeat of zero or less with IllegalArgumentException, so each
            // task needs a positive period before this call.
            service.scheduleAtFixedRate(task, task.getInitialDelay(), task.getRepeat(), task.getTimeUnit());
        }
    }

    public void stopSchedule() {
        logger.info("stop schedule");
        service.shutdown();
    }

    public List<BaseTask> getTasks() {
        return new ArrayList<BaseTask>(taskMap.values());
    }

    public boolean runTask(String taskId) {
        BaseTask task = taskMap.get(taskId);
        if (task == null) {
            return false;
        }
        try {
            // Runs synchronously on the caller's thread. The result is true whenever the id is
            // found, even if the task failed.
            task.run();
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }
        return true;
    }

}
