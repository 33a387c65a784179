/*
 * Starts a JDK HttpServer on a free local port that keeps the raw query of the first request to
 * /monitor. A MonitorManager is pointed at it and reports an error state. The expected query
 * carries the server name, state 2, the URL-encoded error text and a reportTime.
 */
package com.mibenia.sharp.container.monitor;

import static org.junit.Assert.assertEquals;

import com.mibenia.sharp.container.Container;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * The server state is reported to the monitor URL by HTTP GET.
 */
public class MonitorManagerTest {

    @Test
    public void stateReportedToMonitorUrl() throws Exception {
        // Holds one query; later reports are dropped by offer.
        final BlockingQueue<String> queries = new ArrayBlockingQueue<String>(1);
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/monitor", ex -> {
            queries.offer(ex.getRequestURI().getRawQuery());
            // A length of 2 matches the "ok" body written next.
            ex.sendResponseHeaders(200, 2);
            ex.getResponseBody().write("ok".getBytes());
            ex.close();
        });
        http.start();
        try {
            Container.get().init();
            MonitorManager monitor = new MonitorManager();
            monitor.registerMonitor("http://127.0.0.1:" + http.getAddress().getPort() + "/monitor");
            monitor.startContainerState("bad thing");
            String query = queries.poll(5, TimeUnit.SECONDS);
            // The trailing digits of reportTime change on every run, so they are stripped. The
            // space in "bad thing" arrives encoded as '+'.
            assertEquals("serverName=default-server&state=2&lastError=bad+thing&reportTime=", query.replaceAll("\\d+$", ""));
        } finally {
            // A delay of 0 stops the server without waiting for open exchanges.
            http.stop(0);
        }
    }
}
