/*
 * Declares the read-only attributes and two text-dump operations that a JMX client can see for the
 * embedded web server. These cover the port and thread counts, the web application's settings, the
 * connector's limits and counters, and the live HTTP sessions.
 */
package com.mibenia.sharp.webserver.mbean;

import java.util.List;
import java.util.Map;

// 监控接口
public interface WebServerMXBean
{
    // 获取服务端口
    int getPort();

    // 获取闲置线程数
    int getIdleThreads();

    // 获取总线程数
    int getThreads();

    // 默认处理器的转储信息
    String dump();

    String getClassPath();

    String getContextPath();

    String getWar();

    int getAcceptQueueSize();

    int getAcceptors();

    int getConfidentialPort();

    String getConfidentialScheme();

    int getConnections();

    long getConnectionsDurationTotal();

    int getConnectionsOpen();

    int getConnectionsOpenMax();

    int getConnectionsRequestsMax();

    double getConnectionsRequestsMean();

    String getHost();

    int getLocalPort();

    int getLowResourceMaxIdleTime();

    int getLowResourcesConnections();

    int getLowResourcesMaxIdleTime();

    int getMaxIdleTime();

    int getRequestBufferSize();

    int getRequestHeaderSize();

    int getRequests();

    int getResponseBufferSize();

    int getResponseHeaderSize();

    boolean getReuseAddress();

    int getSoLingerTime();

    String getDisplayName();

    Map<String, String> getInitParams();

    String getTempDirectory();

    /**
     * Each element describes one session by its id, creation and last-access times, and inactivity
     * limit.
     */
    List<HttpSessionInfo> getHttpSessions();

    /**
     * Takes a session id and returns that session's attributes as text.
     */
    String dumpSession(String sessionId);
}
