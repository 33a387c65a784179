/*
 * Connects the console to a remote server through the shared MBeanManager, then grows the shell
 * and UI to match what that server runs. The execute method either lists named servers from
 * servers.properties (-l), or resolves its address argument through that list to host:port, splits
 * it and hands host, port and optional credentials to MBeanManager. After connecting it sets the
 * window title and always registers the container commands and views. It then walks the server's
 * installed MBean list and calls one init method for each recognized API name. The Terminal view
 * is shown at the end of every attempt that gets as far as the connection step.
 */
package com.mibenia.sharp.console.shell.command;

import com.mibenia.sharp.console.MBeanManager;
import com.mibenia.sharp.console.SharpConsole;
import com.mibenia.sharp.console.shell.Command;
import com.mibenia.sharp.console.shell.ShellManager;
import com.mibenia.sharp.console.view.container.C3P0ConnectionPoolView;
import com.mibenia.sharp.console.view.container.ContainerMonitorPerspective;
import com.mibenia.sharp.console.view.container.ContainerPerformanceView;
import com.mibenia.sharp.console.view.container.ContainerThroughtputView;
import com.mibenia.sharp.console.view.container.ThreadView;
import com.mibenia.sharp.console.view.gameserver.GameServerMonitorPerspective;
import com.mibenia.sharp.console.view.gameserver.GameServerPerformancePerspective;
import com.mibenia.sharp.console.view.gameserver.GameServerPerformanceView;
import com.mibenia.sharp.console.view.gameserver.GameServerPushQueueView;
import com.mibenia.sharp.console.view.gameserver.GameServerRequestQueueView;
import com.mibenia.sharp.console.view.gameserver.GameServerResponseQueueView;
import com.mibenia.sharp.console.view.gameserver.GameServerSessionView;
import com.mibenia.sharp.console.view.gameserver.GameServerThroughtputView;
import com.mibenia.sharp.console.view.rpcserver.RPCServerMonitorPerspective;
import com.mibenia.sharp.console.view.rpcserver.RPCServerRequestQueueView;
import com.mibenia.sharp.console.view.rpcserver.RPCServerResponseQueueView;
import com.mibenia.sharp.console.view.webserver.WebServerAcceptQueueView;
import com.mibenia.sharp.console.view.webserver.WebServerConnectionView;
import com.mibenia.sharp.console.view.webserver.WebServerRequestView;
import com.mibenia.sharp.container.mbean.ContainerMXBean;
import com.mibenia.sharp.container.mbean.MBeanInfo;
import com.mibenia.sharp.container.res.cache.mbean.LocalCacheMXBean;
import com.mibenia.sharp.container.res.cache.mbean.MemcachedMXBean;
import com.mibenia.sharp.container.res.config.mbean.ConfigResourceMXBean;
import com.mibenia.sharp.container.res.ds.mbean.C3P0PooledConnectionResourceMXBean;
import com.mibenia.sharp.container.res.mail.mbean.MailResourceMXBean;
import com.mibenia.sharp.gameserver.mbean.GameServerMXBean;
import com.mibenia.sharp.rpcserver.mbean.RPCServerMXBean;
import com.mibenia.sharp.webserver.mbean.WebServerMXBean;

import java.io.FileReader;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Options;

public class ConnectionCommand extends Command {
    @Override
    public void execute(CommandLine cli) {

        // The -h option wins over every other input, and -l is checked before the argument count,
        // so listing servers needs no address.
        if (cli.hasOption("h")) {
            printHelp();
            return;
        }

        if (cli.hasOption("l")) {
            Map<String, String> serverList = this.getServerList();
            // Names and addresses sit in 20-character left-aligned columns, and because the map is
            // a HashMap the rows come out in no fixed order.
            final String format = "%-20s %-20s\n";
            this.out.format(format, "NAME", "ADDR");
            for (Map.Entry<String, String> e : serverList.entrySet()) {
                this.out.format(format, e.getKey(), e.getValue());
            }

            return;
        }

        // Index 0 of getArgs() is skipped and the address is read from index 1, so at least two
        // arguments are needed.
        if (cli.getArgs().length <= 1) {
            printHelp();
            return;
        }

        String addr = cli.getArgs()[1];
        Map<String, String> serverList = this.getServerList();
        // A server name found in servers.properties is replaced by its address, so an entry
        // dev=host:9000 turns 'dev' into 'host:9000'; anything else is used as typed.
        if (serverList.containsKey(addr)) {
            addr = serverList.get(addr);
        }

        // A non-empty address with no colon is reported as bad and nothing is connected.
        if (addr.indexOf(':') == -1 && addr.indexOf(':') != addr.length() - 1) {
            this.err.println("bad addr:" + addr);
            return;
        }

        // The split is at the first colon: 'host:9000' gives host 'host' and port '9000', while
        // 'a:b:9' gives port 'b:9', which then fails the number parse.
        String host = addr.substring(0, addr.indexOf(':'));
        String port = addr.substring(addr.indexOf(':') + 1);
        // Credentials are filled only when both a user and a password argument follow the address;
        // otherwise both slots stay null and that array is still passed to setup.
        String[] credentials = new String[2];
        if (cli.getArgs().length >= 4) {
            credentials[0] = cli.getArgs()[2];
            credentials[1] = cli.getArgs()[3];
        }

        try {
            // Only one connection is allowed at a time, and because this check is inside the try,
            // the finally block still brings the Terminal view forward.
            if (MBeanManager.get().isConnected()) {
                this.err.print("already connected.");
                return;
            }

            this.out.println("connect to " + addr + " ...");
            // Integer.valueOf is what raises NumberFormatException for a non-numeric port, which
            // is handled by the first catch.
            MBeanManager.get()
                    .setup(host, Integer.valueOf(port), credentials)
                    .connect();

            ContainerMXBean containerMXBean = MBeanManager.get().getContainerMXBean();
            List<MBeanInfo> infoList = containerMXBean.getMBeans();
            // The title combines the resolved address with the server's name, giving for example
            // 'host:9000[name]'.
            SharpConsole.get().setFrameTitle(addr + "[" + containerMXBean.getServerName() + "]");

            // Container commands and views are added on every successful connection, whatever
            // MBeans the server lists.
            this.initContainer();

            this.out.println("installed mbeans:");
            final String format = "%-60s: %-60s\n";
            for (MBeanInfo info : infoList) {
                String api = info.getApiName();
                // Only the simple name after the last dot is printed, so 'com.x.GameServerMXBean'
                // shows as 'GameServerMXBean'; a name with no dot prints whole.
                this.out.format(format, api.substring(api.lastIndexOf('.') + 1), info.getClassName());

                // Each check compares the full API interface name with a known MXBean class name,
                // and an unmatched name is only printed. The checks are independent, so a repeated
                // entry runs its init again.
                if (info.getApiName().equals(GameServerMXBean.class.getName())) {
                    this.initGameServer();
                }

                if (info.getApiName().equals(C3P0PooledConnectionResourceMXBean.class.getName())) {
                    this.initC3P0();
                }

                if (info.getApiName().equals(RPCServerMXBean.class.getName())) {
                    this.initRPCServer();
                }

                if (info.getApiName().equals(LocalCacheMXBean.class.getName())) {
                    this.initLocalCache();
                }

                if (info.getApiName().equals(MailResourceMXBean.class.getName())) {
                    this.initMailResource();
                }

                if (info.getApiName().equals(ConfigResourceMXBean.class.getName())) {
                    this.initConfigResource();
                }

                if (info.getApiName().equals(MemcachedMXBean.class.getName())) {
                    this.initMemcacheResource();
                }

                if (info.getApiName().equals(WebServerMXBean.class.getName())) {
                    this.initWebServer();
                }
            }

        } catch (NumberFormatException e) {
            // Reached when the port part does not parse as an int; the whole address is echoed.
            this.err.print("bad port number:" + addr);
            return;
        } catch (Exception e) {
            // Any other failure prints the stack trace and message, and commands or views added
            // before the failure stay in place.
            e.printStackTrace();
            this.err.print(e.getMessage());
            return;
        } finally {
            // Runs on every exit from the try, including the already-connected return and both
            // error returns.
            SharpConsole.get().showView("Terminal");
        }
    }

    /**
     * Each call registers cctl and vm and adds three views plus the container monitor perspective.
     */
    private void initContainer() {
        ShellManager.get().registerCommand("cctl", ContainerCtrlCommand.class);
        ShellManager.get().registerCommand("vm", VMCommand.class);

        SharpConsole.get().addView(new ContainerPerformanceView());
        SharpConsole.get().addView(new ContainerThroughtputView());
        SharpConsole.get().addView(new ThreadView());
        SharpConsole.get().addPerspective(new ContainerMonitorPerspective());
    }

    private void initC3P0() {
        SharpConsole.get().addView(new C3P0ConnectionPoolView());
    }

    private void initConfigResource() {
        ShellManager.get().registerCommand("config", ConfigCommand.class);
    }

    private void initLocalCache() {
        ShellManager.get().registerCommand("localcache", LocalCacheCommand.class);
    }

    private void initMailResource() {
        ShellManager.get().registerCommand("mailres", MailCommand.class);
    }

    private void initMemcacheResource() {
        ShellManager.get().registerCommand("memcached", MemcacheCommand.class);
    }

    /**
     * Web server support brings its own ws command and three views, but no perspective.
     */
    private void initWebServer() {
        ShellManager.get().registerCommand("ws", WebServerCommand.class);
        SharpConsole.get().addView(new WebServerRequestView());
        SharpConsole.get().addView(new WebServerConnectionView());
        SharpConsole.get().addView(new WebServerAcceptQueueView());
    }

    private void initRPCServer() {
        SharpConsole.get().addView(new RPCServerRequestQueueView());
        SharpConsole.get().addView(new RPCServerResponseQueueView());
        SharpConsole.get().addPerspective(new RPCServerMonitorPerspective());
        ShellManager.get().registerCommand("rpctl", RPCServerCtrlCommand.class);
    }

    /**
     * Game server support adds six views, two perspectives and the gsctl command.
     */
    private void initGameServer() {
        SharpConsole.get().addView(new GameServerRequestQueueView());
        SharpConsole.get().addView(new GameServerResponseQueueView());
        SharpConsole.get().addView(new GameServerPushQueueView());
        SharpConsole.get().addView(new GameServerSessionView());
        SharpConsole.get().addView(new GameServerPerformanceView());
        SharpConsole.get().addView(new GameServerThroughtputView());
        SharpConsole.get().addPerspective(new GameServerMonitorPerspective());
        SharpConsole.get().addPerspective(new GameServerPerformancePerspective());

        ShellManager.get().registerCommand("gsctl", GameServerCtrlCommand.class);
    }

    /**
     * Reads servers.properties from the process's working directory as name=address pairs. If the
     * file is missing or unreadable, the stack trace is printed and an empty map is returned, so
     * -l prints only the header and no name is resolved.
     */
    private Map<String, String> getServerList() {
        Map<String, String> result = new HashMap<String, String>();
        Properties p = new Properties();
        try (FileReader reader = new FileReader("servers.properties")) {
            p.load(reader);
        } catch (Exception e) {
            e.printStackTrace();
            return result;
        }

        // Entries are copied into a plain String map so callers can iterate typed entries.
        for (Object key : p.keySet()) {
            result.put(key.toString(), p.getProperty(key.toString()));
        }

        return result;
    }

    @Override
    public String getDesc() {
        return "connect to server";
    }

    @Override
    protected Options getOptions() {
        // The base options are extended with -h and -l only, because the address and credentials
        // are positional arguments.
        Options o = super.getOptions();
        o.addOption("h", false, "show help info.");
        o.addOption("l", false, "show server list.");
        return o;
    }
}
