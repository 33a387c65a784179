/*
 * Runs one container for the whole class, configured by test.rc.js, and calls action proxies
 * locally, remotely against cluster "c1" and asynchronously. The principal "bob" set at start is
 * what whoami returns on both sides. Any test that invalidates the session must therefore restore
 * that principal. Failures are told apart by ActionException codes or by specific exception types.
 * Teardown waits for client and notification threads, so a thread that outlives the container
 * fails the class.
 */
package com.mibenia.sharp.container.invoker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.mibenia.sharp.TestPorts;
import com.mibenia.sharp.container.Container;
import com.mibenia.sharp.container.invoker.ejb.EJBRemoteProxyFactory;
import com.mibenia.sharp.container.mbean.ContainerMXBeanImpl;
import com.mibenia.sharp.container.notif.Notification;
import com.mibenia.sharp.example.EchoAction;
import com.mibenia.sharp.example.HelloAction;
import com.mibenia.sharp.rpcserver.AuthException;
import com.mibenia.sharp.rpcserver.RPCServer;
import com.mibenia.sharp.rpcserver.client.ConnectionException;
import com.mibenia.sharp.rpcserver.client.RPCClient;
import com.mibenia.sharp.rpcserver.core.ResponseThread;
import com.mibenia.sharp.testaction.CountAction;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Local, remote and async action calls, API keys and notifications,
 * with the RPC server and remote clusters added by an rc script.
 */
public class ActionCallTest {
    private static Container container = Container.get();

    @BeforeClass
    public static void start() throws Exception {
        // The container's RPC server binds this free port, and rpcServerOnBusyPortFailsAndStops
        // relies on it being taken.
        System.setProperty("test_rpc_port", String.valueOf(TestPorts.free()));
        System.setProperty("sharp_rc", "src/test/resources/rc/test.rc.js");
        container.init();
        container.start();
        container.getSession(true).setPrincipal("bob");
    }

    @AfterClass
    public static void stop() throws Exception {
        container.destroy();
        // After destroy, each RPCClient* or NotifyThread thread gets up to 5 s to end. One that is
        // still alive fails the class, with its name as the message.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getName().startsWith("RPCClient") || t.getName().equals("NotifyThread")) {
                t.join(5000);
                assertFalse(t.getName(), t.isAlive());
            }
        }
    }

    @Test
    public void localCall() {
        assertTrue(container.createLocal(EchoAction.class).echo("x", false).contains("Hi,I received you!"));
        assertEquals("bob", container.createLocal(CountAction.class).whoami());
        // Expects exactly one recorded local call of EchoAction.echo, the one above.
        assertEquals(1, new ContainerMXBeanImpl(container).getPerformanceMonitor("EchoAction.echo").getInvokeCount());
    }

    @Test
    public void remoteCall() {
        assertTrue(container.createRemote(HelloAction.class, "c1").hello("x", false).contains("world"));
        CountAction remote = container.createRemote(CountAction.class, "c1");
        assertEquals("bob", remote.whoami());
        assertEquals("a-b", remote.join(new String[] { "a", "b" }));
        assertTrue(container.getRemoteServers().get(0).getInvokerNode().isAvailable());
    }

    @Test
    public void asyncRemoteCall() throws Exception {
        CountAction remote = container.createRemote(CountAction.class, "c1");
        // The counter is shared with other tests, so the test reads a baseline instead of assuming
        // 0.
        int before = remote.total();
        container.createAsyncRemote(CountAction.class, "c1").add(5);
        container.createAsyncLocal(CountAction.class).add(2);
        // Async calls return before the work is done, so this polls for up to 5 s until total has
        // grown by 5 + 2 = 7. For example, a baseline of 10 is expected to reach 17, counting both
        // the remote and the local add.
        long end = System.currentTimeMillis() + 5000;
        while (remote.total() != before + 7 && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertEquals(before + 7, remote.total());
        // A method with a return value, called through an async proxy, must fail with code 6.
        try {
            container.createAsyncRemote(CountAction.class, "c1").total();
            fail();
        } catch (ActionException e) {
            assertEquals(6, e.getCode());
        }
    }

    @Test
    public void callErrors() {
        // The "bad" cluster's API key is refused.
        try {
            container.createRemote(EchoAction.class, "bad").echo("x", false);
            fail();
        } catch (AuthException e) {
            // API key refused
        }
        try {
            container.createRemote(CountAction.class, "c1").check(null);
            fail();
        } catch (IllegalArgumentException e) {
            // @NotNull
        }
        // The session is kept so that the finally block can restore its principal for later tests.
        ActionSession session = container.getSession(false);
        container.invalidateSession();
        try {
            // Without a session, the local call fails with code 1.
            container.createLocal(CountAction.class).total();
            fail();
        } catch (ActionException e) {
            assertEquals(1, e.getCode());
        } finally {
            container.getSession(true).setPrincipal(session.getPrincipal());
        }
        try {
            // Runnable is not an action class, which gives code 3.
            container.createLocal(Runnable.class).run();
            fail();
        } catch (ActionException e) {
            assertEquals(3, e.getCode());
        }
    }

    @Test
    public void ejbNodeCheckerEnds() throws Exception {
        ServerInfo info = new ServerInfo();
        info.setCluster("ejb");
        info.setName("n1");
        new EJBRemoteProxyFactory().addServer(info);
        // Exactly two threads with this name must exist. Each must be a daemon and must end within
        // 5 s of being interrupted.
        int n = 0;
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getName().equals("AvailableChecker-ejb.n1")) {
                n++;
                assertTrue(t.isDaemon());
                t.interrupt();
                t.join(5000);
                assertFalse(t.isAlive());
            }
        }
        assertEquals(2, n);
    }

    @Test
    public void notificationReachesListener() throws Exception {
        // The queue holds one item; offer drops any further notifications instead of blocking the
        // sender.
        final BlockingQueue<Notification> received = new ArrayBlockingQueue<Notification>(1);
        container.setNotificationListener(n -> received.offer(n), "c1");
        container.sendNotification("test", "payload");
        // After 5 s poll returns null, and the getSource call then fails the test.
        Notification n = received.poll(5, TimeUnit.SECONDS);
        assertEquals("test", n.getSource());
        assertEquals("payload", n.getPayload());
    }

    @Test(timeout = 10000)
    public void callFailsAtOnceWhenServerCloses() throws Throwable {
        // Port 0 picks a free port. The peer accepts one connection, reads a byte and closes
        // without answering.
        ServerSocket ss = new ServerSocket(0);
        new Thread(() -> {
            try (Socket s = ss.accept()) {
                s.getInputStream().read();
            } catch (IOException e) {
                // closed
            }
        }).start();
        RPCClient client = new RPCClient("127.0.0.1", ss.getLocalPort(), getClass().getClassLoader());
        client.connect();
        Invocation ip = new Invocation();
        ip.setTargetClass(CountAction.class);
        ip.setMethodName("total");
        ip.setParameterTypes(new Class[0]);
        try {
            // invoke must fail with ConnectionException as soon as the socket closes. The 10 s
            // timeout catches a hang.
            client.invoke(ip);
            fail();
        } catch (ConnectionException e) {
            // closed before the response
        } finally {
            client.dispose();
            ss.close();
        }
    }

    @Test
    public void rpcServerOnBusyPortFailsAndStops() throws Exception {
        // The snapshot limits the wait to ResponseThreads created by the failed startUp.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        RPCServer server = new RPCServer();
        server.setPort(Integer.parseInt(System.getProperty("test_rpc_port")));
        try {
            // The port is already held by the container's own RPC server.
            server.startUp();
            fail();
        } catch (IllegalStateException e) {
            // port in use
        }
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t instanceof ResponseThread && !before.contains(t)) {
                t.join(5000);
                assertFalse(t.isAlive());
            }
        }
    }
}
