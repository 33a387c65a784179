/*
 * Boots one SharpServer for the whole class from system properties set in start, then checks it
 * through MBeanFactory proxies: container and RPC server values, logger level changes, and a login
 * refused for a wrong password.
 */
package com.mibenia.sharp.boot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.mibenia.sharp.TestPorts;
import com.mibenia.sharp.container.mbean.ContainerMXBean;
import com.mibenia.sharp.container.mbean.LoggerInfo;
import com.mibenia.sharp.container.mbean.RemoteServerInfo;
import com.mibenia.sharp.jmxserver.MBeanFactory;
import com.mibenia.sharp.rpcserver.mbean.RPCServerMXBean;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The server starts the JMX connector and the container from an rc script,
 * and a second party reads and drives it over JMX as the console does.
 */
public class SharpServerTest {
    /**
     * Shared by both tests: run once before them and stopped after them.
     */
    private static SharpServer server = new SharpServer();
    private static int jmxPort;
    private static int rpcPort;

    @BeforeClass
    public static void start() throws Exception {
        // Both ports are picked before run. rpcPort goes out as test_rpc_port and is later
        // compared with RPCServerMXBean.getPort.
        jmxPort = TestPorts.free();
        rpcPort = TestPorts.free();
        System.setProperty("jmx_port", String.valueOf(jmxPort));
        System.setProperty("jmx_user", "admin");
        System.setProperty("jmx_password", "pw");
        System.setProperty("ServerName", "test-server");
        System.setProperty("test_rpc_port", String.valueOf(rpcPort));
        System.setProperty("sharp_rc", "src/test/resources/rc/test.rc.js");
        server.run();
    }

    @AfterClass
    public static void stop() {
        server.stop();
    }

    @Test
    public void containerReadOverJMX() throws Exception {
        // Credentials go as a {user, password} array that matches jmx_user and jmx_password from
        // start.
        MBeanFactory factory = MBeanFactory.create("127.0.0.1", jmxPort, new String[] { "admin", "pw" });
        factory.connect();
        ContainerMXBean bean = factory.createMBeanProxy(ContainerMXBean.class);
        assertEquals("test-server", bean.getServerName());
        assertEquals("WARN", bean.getLogLevel());
        // The expected text is the command name followed by its arguments, space separated.
        assertEquals("hello a b", bean.executeCommand("hello", new String[] { "a", "b" }));
        bean.setEnv("k", "v");
        assertEquals("v", bean.getEnvs().get("k"));
        assertEquals("com.mibenia.sharp.rpcserver.RPCNotificationChannel", bean.getNotificationChanannel());

        assertEquals(2, bean.getRemoteServers().size());
        for (RemoteServerInfo rs : bean.getRemoteServers()) {
            assertTrue(rs.getCluster() + " available", rs.isAvailable());
        }
        String name = "com.mibenia.sharp.container.Container";
        assertTrue(bean.setLogLevel(name, "DEBUG"));
        assertFalse(bean.setLogLevel("no.such.Logger", "DEBUG"));
        // Only the logger changed above may read DEBUG; every other logger must still report WARN,
        // so setLogLevel must leave the others alone.
        for (LoggerInfo info : bean.getLoggers()) {
            assertEquals(info.getName().equals(name) ? "DEBUG" : "WARN", info.getLevel());
        }

        RPCServerMXBean rpc = factory.createMBeanProxy(RPCServerMXBean.class);
        assertEquals(rpcPort, rpc.getPort());
        assertEquals(2, rpc.getClients().size());
        assertEquals(10240, rpc.getMaxRequestQueueSize());
        factory.disConnect();
    }

    @Test
    public void wrongPasswordRefused() throws Exception {
        try {
            // connect must throw SecurityException; reaching fail means the wrong password was
            // accepted.
            MBeanFactory.create("127.0.0.1", jmxPort, new String[] { "admin", "bad" }).connect();
            fail();
        } catch (SecurityException e) {
            // refused
        }
    }
}
