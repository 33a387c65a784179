/*
 * Runs a single report carrying a given last error, so startContainerState can send it without
 * blocking its caller.
 */
package com.mibenia.sharp.container.monitor;

public class MonitorRunnable implements Runnable {

    private MonitorManager monitorManager;
    private String lastError;

    public MonitorRunnable(MonitorManager monitorManager, String lastError) {
        this.monitorManager = monitorManager;
        this.lastError = lastError;
    }

    @Override
    public void run() {
        monitorManager.reportServerState(lastError);
    }
}
