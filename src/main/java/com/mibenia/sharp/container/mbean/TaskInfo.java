/*
 * Serializable snapshot of a scheduled task: its class name, its timing settings and how often and
 * when it last ran. Every field is set through setters without checks, and toString prints them
 * all in one line.
 */
package com.mibenia.sharp.container.mbean;

import java.io.Serializable;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class TaskInfo implements Serializable {
    private static final long serialVersionUID = 568040414365303240L;
    private String taskClass;
    /**
     * Both initialDelay and repeat are counts in the unit held by timeUnit; nothing in this class
     * converts them.
     */
    private int initialDelay;
    private int repeat;
    private TimeUnit timeUnit;
    /**
     * Null until set; setLastRunTime keeps the passed Date object itself, so later changes to that
     * Date show through here.
     */
    private Date lastRunTime;
    /**
     * Defaults to 0 and is only changed through setRunTimes; nothing here increments it.
     */
    private int runTimes;

    public String getTaskClass() {
        return taskClass;
    }

    public void setTaskClass(String taskClass) {
        this.taskClass = taskClass;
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

    public Date getLastRunTime() {
        return lastRunTime;
    }

    public void setLastRunTime(Date lastRunTime) {
        this.lastRunTime = lastRunTime;
    }

    public int getRunTimes() {
        return runTimes;
    }

    public void setRunTimes(int runTimes) {
        this.runTimes = runTimes;
    }

    @Override
    public String toString() {
        return "TaskInfo [taskClass=" + taskClass + ", initialDelay=" + initialDelay + ", repeat=" + repeat + ", timeUnit=" + timeUnit + ", lastRunTime=" + lastRunTime + ", runTimes=" + runTimes + "]";
    }
}
