/*
 * Management interface for the container, exposed over JMX. It offers read-only status (version,
 * start time, jobs, tasks, remote servers, proxies, loggers, performance counters) and operations
 * that change log levels, environment entries, run jobs or tasks and execute named commands.
 */
package com.mibenia.sharp.container.mbean;

import com.mibenia.sharp.util.PerformanceMonitorInfo;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * The type name ends in MXBean, so JMX treats it as an MXBean and maps these types to open types.
 * Attribute names come from the getter names, so renaming a getter changes what clients see.
 */
public interface ContainerMXBean {

    public String getVersion();

    public String getServerName();

    public Date getStartTime();

    public String getLogLevel();

    public void setLogLevel(String logLevel);

    /**
     * Returns whether the named logger's level was changed, as reported by LoggerFactory.
     */
    public boolean setLogLevel(String loggerName, String level);

    public boolean runJob(String className);

    public boolean runTask(String className);

    public List<MBeanInfo> getMBeans();

    public List<ApplicationInfo> getApplications();

    public List<JobInfo> getJobs();

    public List<TaskInfo> getTasks();

    public List<RemoteServerInfo> getRemoteServers();

    public void resetInvokeMonitor();

    public long getSentNoficicationCount();

    public PerformanceMonitorInfo getPerformanceMonitor();

    public PerformanceMonitorInfo getPerformanceMonitor(String methodName);

    public Map<String, PerformanceMonitorInfo> getAllPerformanceMonitors();

    public List<ProxyInfo> getProxyList();

    public List<LoggerInfo> getLoggers();

    public String getEnv(String key);

    public Map<String, String> getEnvs();

    public void setEnv(String key, String value);

    public String removeEnv(String key);

    public String executeCommand(String cmd, String[] args);

    public List<String> getCommands();

    public String getNotificationChanannel();

    public String getLastError();

}
