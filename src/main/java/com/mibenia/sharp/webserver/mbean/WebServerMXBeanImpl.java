/*
 * Exposes the embedded web server to JMX by forwarding each attribute read to one of the server's
 * parts. The constructor takes the thread pool, default handler, web application context and
 * connector from the server once and keeps them, so most getters read those kept references. Only
 * the port and the two session methods ask the server again on each call. Session data is copied
 * into new objects on each call rather than handed out live.
 */
package com.mibenia.sharp.webserver.mbean;

import com.mibenia.sharp.util.ObjectDumpUtil;
import com.mibenia.sharp.webserver.DefaultHandler;
import com.mibenia.sharp.webserver.WebServer;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.jetty.server.nio.SelectChannelConnector;
import org.eclipse.jetty.server.session.AbstractSessionManager;
import org.eclipse.jetty.util.thread.ThreadPool;
import org.eclipse.jetty.webapp.WebAppContext;

public class WebServerMXBeanImpl implements WebServerMXBean
{
    //web服务
    private WebServer server;

    //线程池
    private ThreadPool threadPool;

    //默认处理器
    private DefaultHandler defaultHandler;

    //此Handler负责提供相关信息
    private WebAppContext webAppContext;

    //连接器，提供连接的相关信息
    private SelectChannelConnector connector;
    
    //构造函数
    public WebServerMXBeanImpl(WebServer webServer)
    {
        server = webServer;
        // The components are fetched only here, so the server must already have them set up. A
        // part replaced on the server later is not seen by this bean, and a null returned here
        // makes the matching getters throw NullPointerException.
        threadPool = server.getThreadPool();
        defaultHandler = server.getDefaultHandler();
        webAppContext = server.getWebAppContext();
        connector = server.getConnector();
    }

    //获取服务端口
    public int getPort()
    {
        // Read from the server on each call rather than from a kept field.
        return server.getPort();
    }

    //闲置线程数
    public int getIdleThreads()
    {
        return threadPool.getIdleThreads();
    }

    //获取线程数
    public int getThreads()
    {
        return threadPool.getThreads();
    }

    //默认处理器的转储信息
    public String dump()
    {
        return defaultHandler.dump();
    }

    //CLASS PATH
    public String getClassPath()
    {
        return webAppContext.getClassPath();
    }

    //CONTEXT PATH
    public String getContextPath()
    {
        return webAppContext.getContextPath();
    }

    //WAR
    public String getWar()
    {
        return webAppContext.getWar();
    }

    //DISPLAY NAME
    public String getDisplayName()
    {
        return webAppContext.getDisplayName();
    }

    //INIT PARAMS
    public Map<String, String> getInitParams()
    {
        return webAppContext.getInitParams();
    }

    //TEMP DIRECTORY
    public String getTempDirectory()
    {
        File file = webAppContext.getTempDirectory();
        // A missing temp directory is reported as the string "NULL" instead of null, so a JMX
        // viewer still shows a value. Otherwise the path is absolute; for example, a relative
        // "tmp" is resolved against the working directory.
        return file == null ? "NULL" : file.getAbsolutePath();
    }

    //ACCEPT QUEUE SIZE
    public int getAcceptQueueSize()
    {
        // The connector getters from here on pass the connector's own value through unchanged.
        return connector.getAcceptQueueSize();
    }

    //ACCEPTORS
    public int getAcceptors()
    {
        return connector.getAcceptors();
    }

    //CONFIDENTIAL PORT
    public int getConfidentialPort()
    {
        return connector.getConfidentialPort();
    }

    //CONFIDENTIAL SCHEME
    public String getConfidentialScheme()
    {
        return connector.getConfidentialScheme();
    }

    //CONNECTIONS
    public int getConnections()
    {
        return connector.getConnections();
    }

    //CONNECTIONS DURATION TOTAL
    public long getConnectionsDurationTotal()
    {
        return connector.getConnectionsDurationTotal();
    }

    //CONNECTIONS OPEN
    public int getConnectionsOpen()
    {
        return connector.getConnectionsOpen();
    }

    //CONNECTIONS OPEN MAX
    public int getConnectionsOpenMax()
    {
        return connector.getConnectionsOpenMax();
    }

    //CONNECTIONS REQUESTS MAX
    public int getConnectionsRequestsMax()
    {
        return connector.getConnectionsRequestsMax();
    }

    //CONNECTIONS REQUESTS MEAN
    public double getConnectionsRequestsMean()
    {
        return connector.getConnectionsRequestsMean();
    }

    //HOST
    public String getHost()
    {
        return connector.getHost();
    }

    //LOCAL PORT
    public int getLocalPort()
    {
        return connector.getLocalPort();
    }

    //LOW RESOURCE MAX IDLE TIME
    public final int getLowResourceMaxIdleTime()
    {
        return connector.getLowResourceMaxIdleTime();
    }

    //LOW RESOURCES CONNECTIONS
    public int getLowResourcesConnections()
    {
        return connector.getLowResourcesConnections();
    }

    //LOW RESOURCES MAX IDLE TIME
    public int getLowResourcesMaxIdleTime()
    {
        return connector.getLowResourcesMaxIdleTime();
    }

    //MAX IDLE TIME
    public int getMaxIdleTime()
    {
        return connector.getMaxIdleTime();
    }

    //REQUEST BUFFER SIZE
    public int getRequestBufferSize()
    {
        return connector.getRequestBufferSize();
    }

    //REQUEST HEADER SIZE
    public int getRequestHeaderSize()
    {
        return connector.getRequestHeaderSize();
    }

    //REQUESTS
    public int getRequests()
    {
        return connector.getRequests();
    }

    //RESPONSE BUFFER SIZE
    public int getResponseBufferSize()
    {
        return connector.getResponseBufferSize();
    }

    //RESPONSE HEADER SIZE
    public int getResponseHeaderSize()
    {
        return connector.getResponseHeaderSize();
    }

    //SO REUSE ADDRESS
    public boolean getReuseAddress()
    {
        return connector.getReuseAddress();
    }

    //SO LINGER TIME
    public int getSoLingerTime()
    {
        return connector.getSoLingerTime();
    }

    //HTTP SESSIONS
    public List<HttpSessionInfo> getHttpSessions()
    {
        // A fresh list is built on each call, so callers get a snapshot; with no sessions the list
        // is empty, not null.
        List<HttpSessionInfo> result = new ArrayList<HttpSessionInfo>();
        // The raw map's values are taken to be Jetty session objects; any other value type fails
        // the cast below with a ClassCastException.
        Map sessionMap = server.getSessionManager().getSessionMap();
        Iterator sessions = sessionMap.values().iterator();
        while (sessions.hasNext())
        {
            AbstractSessionManager.Session session = (AbstractSessionManager.Session) sessions.next();
            HttpSessionInfo info = new HttpSessionInfo();
            info.setId(session.getId());
            // Jetty gives these times as epoch milliseconds; wrapping them in Date makes them show
            // as dates, so 0 becomes the epoch instant.
            info.setCreationTime(new Date(session.getCreationTime()));
            info.setLastAccessedTime(new Date(session.getLastAccessedTime()));
            // The inactivity limit is copied as it is, with no unit conversion.
            info.setMaxInactiveInterval(session.getMaxInactiveInterval());
            result.add(info);
        }
        return result;
    }

    public String dumpSession(String sessionId)
    {
        AbstractSessionManager.Session session = server.getSessionManager().getSession(sessionId);
        // An unknown id gives the string "NULL" rather than null or an exception.
        if (session == null) return "NULL";
        // Attributes are copied name to value into a plain map, so the dump utility receives one
        // self-contained object.
        HashMap<String, Object> sessionMap = new HashMap<String, Object>();
        Enumeration<String> attributeNames = session.getAttributeNames();
        while (attributeNames.hasMoreElements())
        {
            String name = attributeNames.nextElement();
            sessionMap.put(name, session.getAttribute(name));
        }
        // Rendering the map as column text is left entirely to ObjectDumpUtil.
        return ObjectDumpUtil.dumpInColumn(sessionMap);
    }
}
