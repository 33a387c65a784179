/*
 * Serializable snapshot of one scheduled job's settings and run statistics, filled in by
 * ContainerMXBeanImpl.getJobs and returned to JMX clients. Every field is a plain value set
 * independently through its setter, and nothing here checks one field against another.
 */
package com.mibenia.sharp.container.mbean;

import java.io.Serializable;
import java.util.Date;

public class JobInfo implements Serializable {
    private static final long serialVersionUID = -5850702926407614264L;
    private String jobClass;
    private String cronExpression;
    private int retryTimes;
    private int retryCount;
    private long retryPeriod;
    /**
     * Holds the job's last recorded error, formatted by the caller as its string form, a slash and
     * its message, or null when there is none.
     */
    private String lastError;
    private Date lastRunTime;
    private int runTimes;

    public Date getLastRunTime() {
        return lastRunTime;
    }

    public int getRunTimes() {
        return runTimes;
    }

    public void setRunTimes(int runTimes) {
        this.runTimes = runTimes;
    }

    public void setLastRunTime(Date lastRunTime) {
        this.lastRunTime = lastRunTime;
    }

    public int getRetryTimes() {
        return retryTimes;
    }

    public void setRetryTimes(int retryTimes) {
        this.retryTimes = retryTimes;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public long getRetryPeriod() {
        return retryPeriod;
    }

    public void setRetryPeriod(long retryPeriod) {
        this.retryPeriod = retryPeriod;
    }

    public String getLastError() {
        return lastError;
    }

    public void setLastError(String lastError) {
        this.lastError = lastError;
    }


    public String getJobClass() {
        return jobClass;
    }

    public void setJobClass(String jobClass) {
        this.jobClass = jobClass;
    }

    public String getCronExpression() {
        return cronExpression;
    }

    public void setCronExpression(String cronExpression) {
        this.cronExpression = cronExpression;
    }

    /**
     * Only the class and cron expression appear here; retry and run statistics are left out.
     */
    @Override
    public String toString() {
        return "JobInfo [jobClass=" + jobClass + ", cronExpression="
                + cronExpression + "]";
    }


}
