/*
 * Implements the management interface by reading live state from a Container and LoggerFactory and
 * copying it into serializable info beans. Each list or map is built fresh per call, so callers
 * never hold the container's own collections. Proxy listing visits the local factory, then every
 * remote cluster factory, and shares one helper that turns a class-to-proxy map into ProxyInfo
 * rows. Log-level and last-error operations go only to LoggerFactory; all other methods need the
 * container.
 */
package com.mibenia.sharp.container.mbean;

import com.mibenia.sharp.container.Container;
import com.mibenia.sharp.container.biz.Application;
import com.mibenia.sharp.container.invoker.AbstractProxyFactory;
import com.mibenia.sharp.container.invoker.local.LocalProxyFactory;
import com.mibenia.sharp.container.job.BaseJob;
import com.mibenia.sharp.container.log.Logger;
import com.mibenia.sharp.container.log.LoggerFactory;
import com.mibenia.sharp.container.notif.NotificationChannel;
import com.mibenia.sharp.container.task.BaseTask;
import com.mibenia.sharp.util.MethodInvokeCounter;
import com.mibenia.sharp.util.ObjectDumpUtil;
import com.mibenia.sharp.util.PerformanceMonitor;
import com.mibenia.sharp.util.PerformanceMonitorInfo;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContainerMXBeanImpl implements ContainerMXBean {

    /**
     * Stays null when the no-argument constructor is used. Every container-backed method then
     * throws NullPointerException, while getLogLevel, both setLogLevel methods, getLoggers and
     * getLastError still work.
     */
    private Container container;

    public ContainerMXBeanImpl(Container container) {
        this.container = container;
    }

    public ContainerMXBeanImpl() {

    }

    @Override
    public String getVersion() {
        return container.getVersion();
    }

    @Override
    public String getServerName() {
        return container.getServerName();
    }

    @Override
    public Date getStartTime() {
        return container.getStartTime();
    }

    @Override
    public String getLogLevel() {
        return LoggerFactory.getLevel();
    }

    @Override
    public void setLogLevel(String level) {
        LoggerFactory.setLevel(level);
    }

    @Override
    public List<MBeanInfo> getMBeans() {
        return container.getMbeanList();
    }

    @Override
    public List<ApplicationInfo> getApplications() {
        // Only each application's runtime class name is reported.
        List<ApplicationInfo> applicationList = new ArrayList<ApplicationInfo>();
        for (Application app : this.container.getApplications()) {
            ApplicationInfo ai = new ApplicationInfo();
            ai.setAppClass(app.getClass().getName());
            applicationList.add(ai);
        }
        return applicationList;
    }

    @Override
    public List<JobInfo> getJobs() {
        List<JobInfo> jobList = new ArrayList<JobInfo>();
        for (BaseJob job : container.getJobScheduler().getJobs()) {
            JobInfo jobInfo = new JobInfo();
            jobInfo.setCronExpression(job.getCronExpression());
            jobInfo.setJobClass(job.getClass().getName());
            // A recorded error becomes its string form, a slash, and its getMessage text; when no
            // error is recorded the field stays null instead of becoming the text "null".
            jobInfo.setLastError(job.getLastError() == null ? null : job.getLastError() + "/" + job.getLastError().getMessage());
            jobInfo.setRetryPeriod(job.getRetryPeriod());
            jobInfo.setRetryCount(job.getRetryCount());
            jobInfo.setRetryTimes(job.getRetryTimes());
            jobInfo.setLastRunTime(job.getLastRunTime());
            jobInfo.setRunTimes(job.getRunTimes());
            jobList.add(jobInfo);
        }
        return jobList;
    }

    @Override
    public List<TaskInfo> getTasks() {
        List<TaskInfo> taskList = new ArrayList<TaskInfo>();
        // Snapshot of scheduling settings and run statistics per task, taken at call time.
        for (BaseTask t : container.getTaskScheduler().getTasks()) {
            TaskInfo ti = new TaskInfo();
            ti.setInitialDelay(t.getInitialDelay());
            ti.setRepeat(t.getRepeat());
            ti.setTaskClass(t.getClass().getName());
            ti.setTimeUnit(t.getTimeUnit());
            ti.setLastRunTime(t.getLastRunTime());
            ti.setRunTimes(t.getRunTimes());
            taskList.add(ti);
        }
        return taskList;
    }

    @Override
    public List<RemoteServerInfo> getRemoteServers() {
        List<RemoteServerInfo> remoteServerList = new ArrayList<RemoteServerInfo>();
        for (com.mibenia.sharp.container.invoker.ServerInfo server : container.getRemoteServers()) {
            RemoteServerInfo rsi = new RemoteServerInfo();
            rsi.setName(server.getName());
            rsi.setHost(server.getHost());
            rsi.setPort(server.getPort());
            rsi.setCluster(server.getCluster());
            // A server with no invoker node yet is reported as unavailable rather than being
            // asked.
            if (server.getInvokerNode() == null) {
                rsi.setAvailable(false);
            } else {
                rsi.setAvailable(server.getInvokerNode().isAvailable());
            }
            remoteServerList.add(rsi);
        }
        return remoteServerList;
    }

    @Override
    public void resetInvokeMonitor() {
        // Calls reset on the same action-factory monitor that the getPerformanceMonitor methods
        // read.
        container.getActionFactory().getPerformanceMonitor().reset();
    }

    @Override
    public PerformanceMonitorInfo getPerformanceMonitor() {
        // Aggregate figures for the whole action factory, wrapped in a serializable info object.
        return new PerformanceMonitorInfo(container.getActionFactory().getPerformanceMonitor());
    }

    @Override
    public Map<String, PerformanceMonitorInfo> getAllPerformanceMonitors() {
        PerformanceMonitor mon = container.getActionFactory().getPerformanceMonitor();
        // Keyed by method name; each counter is wrapped into a new map, so callers cannot change
        // the monitor's own map.
        Map<String, MethodInvokeCounter> map = mon.getMethodInvokeMap();
        Map<String, PerformanceMonitorInfo> infoMap = new HashMap<String, PerformanceMonitorInfo>();
        for (Map.Entry<String, MethodInvokeCounter> e : map.entrySet()) {
            infoMap.put(e.getKey(), new PerformanceMonitorInfo(e.getValue()));
        }
        return infoMap;
    }

    @Override
    public PerformanceMonitorInfo getPerformanceMonitor(String methodName) {
        PerformanceMonitor mon = container.getActionFactory().getPerformanceMonitor();
        MethodInvokeCounter mc = mon.getMethodInvokeCounter(methodName);
        // An unknown method name yields null instead of an empty info object.
        if (mc == null) {
            return null;
        } else {
            return new PerformanceMonitorInfo(mc);
        }
    }

    @Override
    public List<ProxyInfo> getProxyList() {
        List<ProxyInfo> infoList = new ArrayList<ProxyInfo>();
        LocalProxyFactory lpf = container.getLocalProxyFactory();
        // Local proxies get an empty cluster name. Rows come in this order: local sync, local
        // async, then for each remote cluster its async entries before its sync entries.
        addProxyInfo("", infoList, lpf.getProxyActionMap(), false, lpf.getClass());
        addProxyInfo("", infoList, lpf.getAsyncProxyActionMap(), true, lpf.getClass());

        for (Map.Entry<String, AbstractProxyFactory> e : container.getRemoteProxyFactoryMap().entrySet()) {
            AbstractProxyFactory apf = e.getValue();
            addProxyInfo(e.getKey(), infoList, apf.getAsyncProxyActionMap(), true, apf.getClass());
            addProxyInfo(e.getKey(), infoList, apf.getProxyActionMap(), false, apf.getClass());
        }

        return infoList;
    }

    /**
     * Adds one row per map entry: the key is the API interface, the value's runtime class is the
     * proxy implementation, and only the simple name of the factory class is kept. A null proxy
     * value would throw NullPointerException.
     */
    private void addProxyInfo(String clusterName, List<ProxyInfo> infoList, Map<Class<?>, Object> proxyMap, boolean isAsync, Class<?> proxyFactoryClass) {
        for (Map.Entry<Class<?>, Object> e : proxyMap.entrySet()) {
            ProxyInfo info = new ProxyInfo();
            info.setCluster(clusterName);
            info.setApiClassName(e.getKey().getName());
            info.setAsync(isAsync);
            info.setClassName(e.getValue().getClass().getName());
            info.setProxyFactoryClassName(proxyFactoryClass.getSimpleName());
            infoList.add(info);
        }
    }

    @Override
    public boolean runJob(String id) {
        // The identifier is passed to the container unchanged; the boolean is whatever the
        // container reports.
        return container.runJob(id);
    }

    @Override
    public boolean runTask(String id) {
        return container.runTask(id);
    }

    @Override
    public long getSentNoficicationCount() {
        return container.getNotificationManager().getSentCount();
    }

    @Override
    public List<LoggerInfo> getLoggers() {
        ArrayList<LoggerInfo> infoList = new ArrayList<LoggerInfo>();

        for (Logger logger : LoggerFactory.getLoggers()) {
            LoggerInfo info = new LoggerInfo();
            info.setName(logger.getName());
            // The effective level is inherited from the nearest ancestor with a level set, so it
            // is never null even when this logger has no level of its own.
            info.setLevel(logger.getEffectiveLevel().toString());
            infoList.add(info);
        }

        return infoList;
    }

    @Override
    public boolean setLogLevel(String loggerName, String level) {
        return LoggerFactory.setLevel(loggerName, level);
    }

    @Override
    public String getEnv(String key) {
        return container.getEnv(key);
    }

    @Override
    public Map<String, String> getEnvs() {
        return container.getEnvs();
    }

    @Override
    public void setEnv(String key, String value) {
        container.setEnv(key, value);
    }

    @Override
    public String removeEnv(String key) {
        return container.removeEnv(key);
    }

    @Override
    public String executeCommand(String cmd, String[] args) {
        // The command result is rendered as column-formatted text, so JMX clients receive a plain
        // string.
        return ObjectDumpUtil.dumpInColumn(container.getCommandManager().execute(cmd, args));
    }

    @Override
    public List<String> getCommands() {
        // Copies the command names into a new list so it does not stay tied to the command map's
        // key set.
        return new ArrayList<String>(container.getCommandManager().getCommands().keySet());
    }

    @Override
    public String getNotificationChanannel() {
        NotificationChannel nc = container.getNotificationManager().getNotificationChannel();
        // Returns the literal string "null" when no channel is configured, so the attribute always
        // has a value.
        return nc == null ? "null" : nc.getClass().getName();
    }

    @Override
    public String getLastError() {
        return LoggerFactory.getLastError();
    }
}
