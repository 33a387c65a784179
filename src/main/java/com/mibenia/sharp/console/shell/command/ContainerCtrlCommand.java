/*
 * Implements the shell command that inspects and controls a connected container through its
 * ContainerMXBean. execute reads the parsed command line and runs exactly one action: printing
 * help, container details, loggers, performance figures, tasks, jobs or proxies; changing log
 * levels; running a job or task; setting an env variable; or invoking a named container command.
 * Each action fetches the bean afresh from MBeanManager.get() and formats the bean's answers as
 * fixed-width text on out, with problems on err. getOptions declares the flags that execute
 * checks.
 */
package com.mibenia.sharp.console.shell.command;

import com.mibenia.sharp.console.MBeanManager;
import com.mibenia.sharp.console.shell.Command;
import com.mibenia.sharp.container.mbean.ApplicationInfo;
import com.mibenia.sharp.container.mbean.ContainerMXBean;
import com.mibenia.sharp.container.mbean.JobInfo;
import com.mibenia.sharp.container.mbean.LoggerInfo;
import com.mibenia.sharp.container.mbean.ProxyInfo;
import com.mibenia.sharp.container.mbean.RemoteServerInfo;
import com.mibenia.sharp.container.mbean.TaskInfo;
import com.mibenia.sharp.util.PerformanceMonitorInfo;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Options;

public class ContainerCtrlCommand extends Command {
    public ContainerCtrlCommand() {
    }

    /**
     * The checks run in a fixed order and the first match wins, so with both -i and -p only the
     * container info is shown, and with both -ap and -apm only the list of all method monitors is
     * shown.
     */
    @Override
    public void execute(CommandLine cli) {

        // getOptions() here counts the options actually parsed, so a bare command with no flags
        // falls back to help.
        if (cli.hasOption("h") || cli.getOptions().length == 0) {
            printHelp();
            return;
        }

        if (cli.hasOption("i")) {
            showContainerInfo();
            return;
        }

        if (cli.hasOption("logger")) {
            getLoggers();
            return;
        }

        // The pair check must come before the lone -loglevel check; otherwise a request for one
        // logger would change the global level instead. -log with no -loglevel matches nothing
        // below and prints nothing.
        if (cli.hasOption("log") && cli.hasOption("loglevel")) {
            setLogLevel(cli.getOptionValue("log"), cli.getOptionValue("loglevel"));
            return;
        }

        if (cli.hasOption("loglevel")) {
            setLogLevel(cli.getOptionValue("loglevel"));
            return;
        }

        if (cli.hasOption("p")) {
            showPerformanceInfo();
            return;
        }

        if (cli.hasOption("t")) {
            showTaskInfo();
            return;
        }

        if (cli.hasOption("j")) {
            showJobInfo();
            return;
        }

        if (cli.hasOption("rj")) {
            runJob(cli.getOptionValue("rj"));
            return;
        }

        if (cli.hasOption("rt")) {
            runTask(cli.getOptionValue("rt"));
            return;
        }

        if (cli.hasOption("rt")) {
            runTask(cli.getOptionValue("rt"));
            return;
        }

        if (cli.hasOption("proxy")) {
            showProxyInfo();
            return;
        }

        if (cli.hasOption("ap")) {
            showMethodPerformanceInfo();
            return;
        }

        if (cli.hasOption("apm")) {
            showMethodPerformanceInfo(cli.getOptionValue("apm"));
            return;
        }

        if (cli.hasOption("export")) {
            exportEnv(cli.getOptionValue("export"));
            return;
        }

        // -cmd is checked last, so any earlier flag given alongside it takes over and the command
        // is not run.
        if (cli.hasOption("cmd")) {
            String cmd = cli.getOptionValue("cmd");
            // Starts as an empty array so executeCommand receives a non-null array when -args is
            // absent; with -args, every value given to it is passed on.
            String args[] = new String[]{};
            if (cli.hasOption("args")) {
                args = cli.getOptionValues("args");
            }
            executeCommand(cmd, args);
            return;
        }


    }

    /**
     * Echoes the command name and arguments before calling the bean, then prints whatever string
     * the bean returns as the result.
     */
    private void executeCommand(String cmd, String args[]) {

        ContainerMXBean bean = MBeanManager.get().getContainerMXBean();
        out.println("execute command:" + cmd + " args:" + Arrays.toString(args));
        String ret = bean.executeCommand(cmd, args);
        out.println(ret);

    }

    private void exportEnv(String env) {
        // A limit of 2 splits only at the first '=', so "A=b=c" sets A to "b=c", and "A=" still
        // yields two parts and sets A to an empty value.
        String ss[] = env.split("=", 2);
        // Input with no '=' at all, such as "A", gives one part and is rejected before the bean is
        // contacted.
        if (ss.length < 2) {
            err.println("bad env format:missing =");
            return;
        }
        ContainerMXBean bean = MBeanManager.get().getContainerMXBean();
        out.println("export env " + ss[0] + "\t=\t" + ss[1]);
        bean.setEnv(ss[0], ss[1]);
    }

    /**
     * Prints one row per task returned by the bean, numbered from 0 in the order the bean returns
     * them.
     */
    private void showTaskInfo() {
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd HH:mm:ss");
        ContainerMXBean bean = MBeanManager.get().getContainerMXBean();
        String format = "%-5s %-60s %-20s %-10s %-20s %-10s %-10s\n";
        out.format(format, "#", "CLASS", "INITDELAY", "REPEAT", "TIMEUNIT", "LASTRUNTIME", "RUNTIMES");
        int i = 0;
        for (TaskInfo t : bean.getTasks()) {

            // Tasks that have never run have no last run time and show "NULL"; the date pattern
            // carries no year.
            out.format(format, i++, t.getTaskClass(), t.getInitialDelay(), t.getRepeat(), t.getTimeUnit(),
                    t.getLastRunTime() == null ? "NULL" : sdf.format(t.getLastRunTime()), t.getRunTimes());

        }
    }

    /**
     * The bean reports success as a boolean; this method only turns it into a success or failure
     * line and does not say why a run failed.
     */
    private void runJob(String id) {
        ContainerMXBean bean = MBeanManager.get().getContainerMXBean();
        if (bean.runJob(id)) {
            out.println("run job:" + id + " success.");
        } else {
            out.println("run job:" + id + " failure.");
        }
    }

    private void runTask(String id) {
        ContainerMXBean bean = MBeanManager.get().getContainerMXBean();
        if (bean.runTask(id)) {
            out.println("run task:" + id + " success.");
        } else {
            out.println("run task:" + id + " failure.");
        }
    }

    /**
     * Columns after CRON EXPRESSION map in order to run count, retry count, retry period, retry
     * times, last run time and last error.
     */
    private void showJobInfo() {
        ContainerMXBean bean = MBeanManager.get().getContainerMXBean();
        String format = "%-5s %-60s %-30s %-10s %-5s %-5s %-5s %-10s %-10s\n";
        out.format(format, "#", "CLASS", "CRON EXPRESSION", "RUNTIMES", "RC", "RP", "RTS", "LRT", "LE");
        int i = 0;
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd HH:mm:ss");
        for (JobInfo j : bean.getJobs()) {
            // A null last run time prints as "NULL", as in the task table.
            out.format(format, i++, j.getJobClass(), j.getCronExpression(), j.getRunTimes(), j.getRetryCount(), j.getRetryPeriod(),
                    j.getRetryTimes(), j.getLastRunTime() == null ? "NULL" : sdf.format(j.getLastRunTime()), j.getLastError());
        }

    }

    /**
     * Lists every proxy the bean reports, numbered from 0, with its cluster, class, factory class,
     * async flag and API class.
     */
    private void showProxyInfo() {
        ContainerMXBean bean = MBeanManager.get().getContainerMXBean();
        String format = "%-5s %-20s %-20s %-20s %-20s %-5s\n";
        out.format(format, "#", "CLUSTER", "CLASSNAME", "PROXYFACTORY", "ISASYNC", "API");
        int i = 0;
        for (ProxyInfo pi : bean.getProxyList()) {
            out.format(format, i++, pi.getCluster(), pi.getClassName(), pi.getProxyFactoryClassName(), pi.isAsync(), pi.getApiClassName());
        }
    }

    /**
     * Prints the container's overall performance monitor figures one per line, using the same
     * labels as the per-method view.
     */
    private void showPerformanceInfo() {
        ContainerMXBean bean = MBeanManager.get().getContainerMXBean();
        PerformanceMonitorInfo pm = bean.getPerformanceMonitor();
        String format = "%-20s: %-20s\n";
        out.format(format, "InvokeCount", pm.getInvokeCount());
        out.format(format, "ExceptionCount", pm.getExceptionCount());
        out.format(format, "LastInvokeTime", pm.getLastInvokeTime());
        out.format(format, "AvgInvokeTime", pm.getAvgInvokeTime());
        out.format(format, "MinInvokeTime", pm.getMinInvokeTime());
        out.format(format, "MaxInvokeTime", pm.getMaxInvokeTime());
    }

    /**
     * The bean returns null for a method name it does not know; that case is reported on err and
     * nothing else is printed.
     */
    private void showMethodPerformanceInfo(String method) {
        ContainerMXBean bean = MBeanManager.get().getContainerMXBean();
        PerformanceMonitorInfo pm = bean.getPerformanceMonitor(method);
        if (pm == null) {
            err.println("can not found method:" + method);
            return;
        }
        String format = "%-20s: %-20s\n";
        out.format(format, "InvokeCount", pm.getInvokeCount());
        out.format(format, "ExceptionCount", pm.getExceptionCount());
        out.format(format, "LastInvokeTime", pm.getLastInvokeTime());
        out.format(format, "AvgInvokeTime", pm.getAvgInvokeTime());
        out.format(format, "MinInvokeTime", pm.getMinInvokeTime());
        out.format(format, "MaxInvokeTime", pm.getMaxInvokeTime());
    }

    /**
     * Prints one row per monitored method, keyed by the name the bean uses. The row order follows
     * the map's own iteration order.
     */
    private void showMethodPerformanceInfo() {
        ContainerMXBean bean = MBeanManager.get().getContainerMXBean();
        Map<String, PerformanceMonitorInfo> infos = bean.getAllPerformanceMonitors();

        String format = "%-50s %-10s %-10s %-10s %-10s %-10s %-10s\n";
        out.format(format, "NAME", "INVOKECOUNT", "EXCEPTION COUNT", "LAST TIME", "AVG TIME", "MIN TIME", "MAX TIME");

        for (Map.Entry<String, PerformanceMonitorInfo> e : infos.entrySet()) {
            PerformanceMonitorInfo info = e.getValue();
            String name = e.getKey();
            out.format(format, name, info.getInvokeCount(), info.getExceptionCount(), info.getLastInvokeTime(),
                    info.getAvgInvokeTime(), info.getMinInvokeTime(), info.getMaxInvokeTime());
        }
    }

    /**
     * Sets the level given with -loglevel, then prints the level the bean reports afterward, not
     * the value that was passed in.
     */
    private void setLogLevel(String level) {
        ContainerMXBean bean = MBeanManager.get().getContainerMXBean();
        bean.setLogLevel(level);
        out.println("log level:" + bean.getLogLevel());
    }

    /**
     * Prints the logger count first, then a row for each logger with its name and level, numbered
     * from 0.
     */
    private void getLoggers() {
        ContainerMXBean bean = MBeanManager.get().getContainerMXBean();
        String format = "%-5s: %-100s %-50s\n";
        List<LoggerInfo> loggers = bean.getLoggers();
        int i = 0;
        out.println("total " + loggers.size() + " loggers");
        out.format(format, "#", "NAME", "LEVEL");
        for (LoggerInfo logger : loggers) {
            out.format(format, i++, logger.getName(), logger.getLevel());
        }
    }

    /**
     * Changes only the named logger and prints the bean's boolean result, so an unknown logger
     * name or level shows up as false.
     */
    private void setLogLevel(String logname, String level) {
        ContainerMXBean bean = MBeanManager.get().getContainerMXBean();
        boolean result = bean.setLogLevel(logname, level);
        out.println("log level:" + logname + " set result:" + result);
    }

    /**
     * Prints a summary in sections: server details, env variables, then counted lists of
     * applications, jobs, tasks, remote servers and commands, and finally the last error. Each
     * list makes its own bean call, and the row counter i is reset to 0 for every section.
     */
    private void showContainerInfo() {

        ContainerMXBean bean = MBeanManager.get().getContainerMXBean();

        String format = "%-20s: %-10s\n";
        out.printf(format, "Name", bean.getServerName());
        out.printf(format, "Version", bean.getVersion());
        out.printf(format, "LogLevel", bean.getLogLevel());
        out.printf(format, "StartTime", bean.getStartTime());
        out.format(format, "SentNotifCount", bean.getSentNoficicationCount());
        out.format(format, "NotificationChannel", bean.getNotificationChanannel());


        // The key/value header reuses the two-column format of the details above, so env rows line
        // up with them.
        out.println("Env Variables:");
        out.printf(format, "KEY", "VALUE");

        for (Map.Entry<String, String> e : bean.getEnvs().entrySet()) {
            out.printf(format, e.getKey(), e.getValue());
        }


        List<ApplicationInfo> appInfoList = bean.getApplications();
        out.println("\ntotal " + appInfoList.size() + " application(s)");
        int i = 0;
        out.printf("%-5s %-10s\n", "#", "APP CLASS");

        for (ApplicationInfo info : appInfoList) {
            out.printf("%-5s %-10s\n", i++, info.getAppClass());
        }

        List<JobInfo> jobInfoList = bean.getJobs();

        out.println("\ntotal " + jobInfoList.size() + " job(s)");
        i = 0;
        out.printf("%-5s %-60s %-20s\n", "#", "JOB CLASS", "CRON EXPRESSION");
        for (JobInfo job : jobInfoList) {
            out.printf("%-5s %-60s %-20s\n", i++, job.getJobClass(), job.getCronExpression());
        }

        List<TaskInfo> taskInfoList = bean.getTasks();

        out.println("\ntotal " + taskInfoList.size() + " task(s)");
        i = 0;
        out.printf("%-5s %-60s %-20s %-20s %-20s\n", "#", "TASK CLASS", "INITDELAY", "REPEAT", "TIMEUNIT");
        for (TaskInfo t : taskInfoList) {
            out.printf("%-5s %-60s %-20s %-20s %-20s\n", i++, t.getTaskClass(), t.getInitialDelay(), t.getRepeat(), t.getTimeUnit());
        }

        List<RemoteServerInfo> remoteServerList = bean.getRemoteServers();
        out.println("\ntotal " + remoteServerList.size() + " remote server(s)");
        i = 0;
        out.printf("%-5s %-20s %-20s %-20s %-20s %-10s\n", "#", "CLUSTER", "NAME", "HOST", "PORT", "AVAILABLE");
        for (RemoteServerInfo server : remoteServerList) {
            out.printf("%-5s %-20s %-20s %-20s %-20s %-10s\n", i++, server.getCluster(), server.getName(), server.getHost(), server.getPort(), server.isAvailable());
        }

        List<String> cmds = bean.getCommands();
        out.println("\ntotal " + cmds.size() + " cmd(s)");
        i = 0;
        out.printf("%-5s %-10s\n", "#", "COMMAND");
        for (String cmd : cmds) {
            out.printf("%-5s %-10s\n", i++, cmd);
        }


        // The last error is printed with println, so a null from the bean shows as "null".
        out.println("\nLAST ERROR");
        out.println(bean.getLastError());

    }

    @Override
    public String getDesc() {
        return "control container";
    }

    /**
     * Adds this command's flags to those from the base class. Flags declared with true take one
     * value; -log and -loglevel are meant to be given together to target one logger.
     */
    @Override
    protected Options getOptions() {
        Options o = super.getOptions();
        o.addOption("h", false, "show help info.");
        o.addOption("i", false, "show container info.");
        o.addOption("p", false, "show performance info.");
        o.addOption("t", false, "show task info.");
        o.addOption("j", false, "show job info.");
        o.addOption("rt", true, "run task.");
        o.addOption("rj", true, "run job.");
        o.addOption("proxy", false, "show proxy info.");
        o.addOption("ap", false, "show all method performance info.");
        o.addOption("apm", true, "show method performance info");
        o.addOption("loglevel", true, "set log level(ALL ERROR WARN DEBUG INFO OFF)");
        o.addOption("log", true, "logger name");
        o.addOption("logger", false, "show all loggers");
        o.addOption("export", true, "export env variable");
        o.addOption("cmd", true, "execute command");
        o.addOption("args", true, "command args");
        return o;
    }

}
