/*
 * Sends a status report every ten minutes, forever. The sleep comes first, so the first report
 * goes out ten minutes after the thread starts.
 */
package com.mibenia.sharp.container.monitor;

import com.mibenia.sharp.container.log.Logger;
import com.mibenia.sharp.container.log.LoggerFactory;

public class MonitorTask implements Runnable {
    private static Logger logger = LoggerFactory.get(MonitorTask.class);

    private final static int INTERVAL_TIME = 600000;
    private MonitorManager monitorManager;

    public MonitorTask(MonitorManager monitorManager) {
        this.monitorManager = monitorManager;
    }

    @Override
    public void run() {
        while (true) {
            try {
                Thread.sleep(INTERVAL_TIME);
                monitorManager.reportServerState();
            } catch (Exception e) {
                logger.error(e.getMessage(), e);
            }
        }
    }
}
