/*
 * Carries a server's name, state, last error and report time, and toString turns them into a URL
 * query string. The two string fields are URL-encoded as UTF-8 by the private encode helper, while
 * the numeric fields are appended as they are.
 */
package com.mibenia.sharp.container.monitor;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 上报给监控地址的服务器状态,toString为URL查询串
 */
public class MonitorInfo {
    private String serverName;
    private int state;
    private String lastError;
    private long reportTime;

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getLastError() {
        return lastError;
    }

    public void setLastError(String lastError) {
        this.lastError = lastError;
    }

    public long getReportTime() {
        return reportTime;
    }

    public void setReportTime(long reportTime) {
        this.reportTime = reportTime;
    }

    @Override
    public String toString() {
        // Example: serverName "a b", state 1, lastError null and reportTime 5 give
        // serverName=a+b&state=1&lastError=&reportTime=5; the key order is fixed.
        return new StringBuilder("serverName=").append(encode(serverName))
                .append("&state=").append(state)
                .append("&lastError=").append(encode(lastError))
                .append("&reportTime=").append(reportTime).toString();
    }

    /**
     * Null becomes an empty string, so its key still appears with an empty value; UTF-8 is a
     * charset every JVM must support, so the empty-string fallback in the catch is not expected to
     * be reached.
     */
    private static String encode(String s) {
        try {
            return s == null ? "" : URLEncoder.encode(s, "utf-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }
}
