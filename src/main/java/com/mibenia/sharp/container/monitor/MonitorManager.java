/*
 * Reports this server's name, lifecycle state and last error to a monitor URL over HTTP GET.
 * registerMonitor stores the URL and starts a background MonitorTask thread that reports every ten
 * minutes. startContainerState sends one extra report on its own thread through MonitorRunnable.
 * Both paths end in the synchronized reportServerState, which refills the single shared
 * MonitorInfo before each request.
 */
package com.mibenia.sharp.container.monitor;

import com.mibenia.sharp.container.Container;
import com.mibenia.sharp.container.log.Logger;
import com.mibenia.sharp.container.log.LoggerFactory;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;

public class MonitorManager {
    private static Logger logger = LoggerFactory.get(MonitorManager.class);
    private String monitorUrl;
    private Thread thread;
    private MonitorInfo monitorInfo;

    public MonitorManager() {

    }

    /**
     * Each call starts a new periodic reporting thread.
     */
    public void registerMonitor(String monitorUrl) {
        this.monitorUrl = monitorUrl;
        init();
    }

    private void init() {
        logger.info(new StringBuilder("registerMonitor[monitorUrl=").append(monitorUrl).append("]").toString());
        this.monitorInfo = new MonitorInfo();
        this.thread = new Thread(new MonitorTask(this));
        thread.start();
    }

    public void startContainerState(String lastError) {
        new Thread(new MonitorRunnable(this, lastError)).start();
    }

    public void reportServerState() {
        this.reportServerState("");
    }

    /**
     * Synchronized because the periodic and one-off threads share monitorInfo. Failures are logged
     * and swallowed here, so callers never see an exception.
     */
    public synchronized void reportServerState(String lastError) {
        try {
            // Before registerMonitor runs, monitorInfo is still null, so returning here keeps an
            // early report from touching it.
            if (null == monitorUrl || monitorUrl.isEmpty()) {
                return;
            }
            monitorInfo.setServerName(Container.get().getServerName());
            monitorInfo.setState(Container.get().getLifecycle().getState());
            monitorInfo.setLastError(lastError);
            monitorInfo.setReportTime(new Date().getTime());
            // Appends monitorInfo.toString() after a question mark to form the query string.
            String getURL = new StringBuilder(monitorUrl).append("?").append(monitorInfo.toString()).toString();
            URL url = new URL(getURL);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            StringBuilder sb = new StringBuilder();
            try {
                connection.connect();

                BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "utf-8"));
                String lines;
                while ((lines = reader.readLine()) != null) {
                    sb.append(lines).append("\n");
                }
                // The response body is used only in the debug log below.
                reader.close();
            } finally {
                connection.disconnect();
            }

            if (logger.isDebugEnabled()) {
                logger.debug(new StringBuilder("[url=").append(getURL).append("]\n[ret=").append(sb.toString()).append("]").toString());
            }
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }
    }

}
