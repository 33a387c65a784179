/*
 * Console shell command that reads the web server's management bean through MBeanManager and
 * prints one of three things: its configuration and connection statistics, a table of its HTTP
 * sessions, or the dump of one session. execute dispatches on the options declared in getOptions
 * and runs only the first one that matches, in the order h, i, s, si. Each action fetches the bean
 * afresh and writes to the inherited out stream.
 */
package com.mibenia.sharp.console.shell.command;

import com.mibenia.sharp.console.MBeanManager;
import com.mibenia.sharp.console.shell.Command;
import com.mibenia.sharp.webserver.mbean.HttpSessionInfo;
import com.mibenia.sharp.webserver.mbean.WebServerMXBean;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Options;

public class WebServerCommand extends Command {

    @Override
    public void execute(CommandLine cli) {
        // 检查是否显示帮助信息
        if (cli.hasOption("h") || cli.getOptions().length == 0) {
            printHelp();
            return;
        }
        
        // 显示基本信息
        if (cli.hasOption("i")) {
            showServerInfo();
            return;
        }
        
        // 显示所有web session
        if (cli.hasOption("s")) {
            showSessionInfo();
            return;
        }        
        
        // 显示指定session信息
        if (cli.hasOption("si")) {
            // si is declared with an argument in getOptions, and that argument is passed on as the
            // session id to dump.
            dumpSessionInfo(cli.getOptionValue("si"));
            return;
        }
    }
    
    /**
     * 显示web server信息
     */
    private void showServerInfo() {
        WebServerMXBean bean = MBeanManager.get().getWebServerMXBean();
        out.println("web server info:");
        // Each row left-aligns the label and the value in 30-character columns; longer values are
        // not cut, they only widen the line.
        String format = "%-30s: %-30s\n";
        out.format(format, "War", bean.getWar());
        out.format(format, "ClassPath", bean.getClassPath());
        out.format(format, "ContextPath", bean.getContextPath());
        out.format(format, "DisplayName", bean.getDisplayName());
        // Every init parameter gets its own row, labelled with an InitParams- prefix, in the map's
        // iteration order.
        for (Map.Entry<String, String> ee : bean.getInitParams().entrySet()) {
            out.format(format, "InitParams-"+ee.getKey(), ee.getValue());
        }
        out.format(format, "TempDirectory", bean.getTempDirectory());
        out.format(format, "Host", bean.getHost());
        out.format(format, "Port", bean.getPort());
        out.format(format, "LocalPort", bean.getLocalPort());
        out.format(format, "Acceptors", bean.getAcceptors());
        out.format(format, "ReuseAddress", bean.getReuseAddress());
        out.format(format, "AcceptQueueSize", bean.getAcceptQueueSize());
        out.format(format, "ConfidentialPort", bean.getConfidentialPort());
        out.format(format, "ConfidentialScheme", bean.getConfidentialScheme());
        out.format(format, "ConfidentialScheme", bean.getConfidentialScheme());
        out.format(format, "Connections", bean.getConnections());
        out.format(format, "ConnectionsDurationTotal", bean.getConnectionsDurationTotal());
        out.format(format, "ConnectionsOpen", bean.getConnectionsOpen());
        out.format(format, "ConnectionsOpenMax", bean.getConnectionsOpenMax());
        out.format(format, "ConnectionsRequestsMax", bean.getConnectionsRequestsMax());
        out.format(format, "Requests", bean.getRequests());
        out.format(format, "RequestBufferSize", bean.getRequestBufferSize());
        out.format(format, "RequestHeaderSize", bean.getRequestHeaderSize());
        out.format(format, "ResponseBufferSize", bean.getResponseBufferSize());
        out.format(format, "LowResourcesConnections", bean.getLowResourcesConnections());
        out.format(format, "LowResourcesMaxIdleTime", bean.getLowResourcesMaxIdleTime());
        out.format(format, "IdleThreads", bean.getIdleThreads());
        out.format(format, "Threads", bean.getThreads());
        out.format(format, "SoLingerTime", bean.getSoLingerTime());
    }
    
    /**
     * 显示web session信息
     */
    private void showSessionInfo() {
        WebServerMXBean bean = MBeanManager.get().getWebServerMXBean();
        printSession(bean.getHttpSessions());
    }
    
    /**
     * 显示指定session信息
     */
    private void dumpSessionInfo(String id) {
        WebServerMXBean bean = MBeanManager.get().getWebServerMXBean();
        out.println(bean.dumpSession(id));
    }

    
    private void printSession(List<HttpSessionInfo> sessions) {
        // Columns are the zero-based row number, the session id, the creation and last access
        // times, and the max inactive interval (MII). An empty list prints only the total line and
        // the header.
        out.println("total "+sessions.size()+" session(s)");
        String format = "%-5s %-40s %-20s %-20s %-8s\n";
        out.printf(format, "#", "ID", "CREATE DATE", "LACC DATE", "MII");
        int i = 0;
        for (HttpSessionInfo s : sessions) {
            out.printf(format,
                    i++,
                    s.getId(),
                    formatDate(s.getCreationTime()),
                    formatDate(s.getLastAccessedTime()),
                    s.getMaxInactiveInterval());
        }
        
    }    
    
    private String formatDate(Date date) {
        // A missing date is printed as the literal NULL so the column is still filled.
        if (date == null)
            return "NULL";
        
        // A new formatter is built on each call, so no SimpleDateFormat instance, which is not
        // thread-safe, is shared. The pattern has no year and uses a 24-hour clock.
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd HH:mm:ss");
        return sdf.format(date);
    }    
    
    @Override
    public String getDesc() {
        return "web server info";
    }

    @Override
    protected Options getOptions() {
        // Starts from the base command's options and adds four more; these option names must match
        // the strings tested in execute.
        Options o = super.getOptions();
        o.addOption("h", false, "show help info.");
        o.addOption("i", false, "show web server info.");
        o.addOption("s", false, "show session info.");
        o.addOption("si", true, "dump session info.");
        return o;
    }

}
