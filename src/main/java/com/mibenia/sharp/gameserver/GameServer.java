/*
 * Assembles and runs the game server. The constructor wires the request dispatcher, the response
 * and push queues with their writer threads, the session container, the message factory and the
 * network connector, and start brings them up in order. Pool, port and session settings wait in
 * fields until start, with zero meaning keep the component's default. Queue sizes, compression,
 * blacklist, message length and idle time go straight to their component. startUp and shutDown fit
 * start and stop into the Server lifecycle, and dump renders the live settings as a text table.
 */
package com.mibenia.sharp.gameserver;

import com.mibenia.sharp.container.Container;
import com.mibenia.sharp.container.biz.Server;
import com.mibenia.sharp.container.log.Logger;
import com.mibenia.sharp.container.log.LoggerFactory;
import com.mibenia.sharp.gameserver.core.GameContainerImpl;
import com.mibenia.sharp.gameserver.core.GameRequestDispatcher;
import com.mibenia.sharp.gameserver.core.PushQueue;
import com.mibenia.sharp.gameserver.core.PushThread;
import com.mibenia.sharp.gameserver.core.ResponseQueue;
import com.mibenia.sharp.gameserver.core.ResponseThread;
import com.mibenia.sharp.gameserver.core.ScheduleTaskExectutor;
import com.mibenia.sharp.gameserver.io.connector.Connector;
import com.mibenia.sharp.gameserver.io.msg.JacksonMessageFactory;
import com.mibenia.sharp.gameserver.io.msg.MessageFactory;
import com.mibenia.sharp.gameserver.mbean.GameServerMXBean;
import com.mibenia.sharp.gameserver.mbean.GameServerMXBeanImpl;
import com.mibenia.sharp.gameserver.srv.ServiceManager;

import java.io.PrintWriter;
import java.io.StringWriter;

public class GameServer extends Server {
    /**
     * Read from the jar manifest's Implementation-Version. Outside a packaged jar it can be null,
     * which makes the server name ftx-gs-null.
     */
    public static final String VERSION = GameServer.class.getPackage().getImplementationVersion();
    public static final String SERVER_NAME = "ftx-gs-" + VERSION;
    private static Logger logger = LoggerFactory.get(GameServer.class);
    private Connector connector;
    private ResponseQueue responseQueue;
    private PushQueue pushQueue;
    private GameRequestDispatcher requestDispatcher;
    private ResponseThread responseThread;
    private PushThread pushThread;
    private ServiceManager serviceManager;
    private MessageFactory messageFactory;
    private GameContainerImpl container;

    /**
     * These fields hold values until start. start passes a pool or queue size on only when it is
     * positive, and the port, session cap and idle time only when nonzero; otherwise the
     * component's own default stays.
     */
    private int maxSessionCount;
    private int port = 0;
    private int corePoolSize = 0;
    private int maxPoolSize = 0;
    private int maxRequestQueueSize = 0;

    private static final int DEFAULT_SCHEDULE_THREAD_POOL_SIZE = 128;
    /**
     * Always positive: the default is 128 and the setter rejects zero or less.
     */
    private int scheduleThreadPoolSize;

    private int disConnectedSessionIdleTime;

    public GameServer() {
        this.serviceManager = new ServiceManager();
        // pushQueue is shared by the container and pushThread, and responseQueue by the dispatcher
        // and responseThread. The single message factory goes to the container, both threads and
        // the connector.
        this.pushQueue = new PushQueue();
        this.responseQueue = new ResponseQueue();
        messageFactory = new JacksonMessageFactory();
        this.container = new GameContainerImpl(pushQueue, messageFactory);
        this.scheduleThreadPoolSize = DEFAULT_SCHEDULE_THREAD_POOL_SIZE;
        this.requestDispatcher = new GameRequestDispatcher(responseQueue, serviceManager);
        this.pushThread = new PushThread(pushQueue, messageFactory);
        this.responseThread = new ResponseThread(responseQueue, messageFactory);
        // Built last because it needs both the container and the dispatcher.
        this.connector = new Connector(this.container, this.requestDispatcher, this.messageFactory);
    }

    public void start() throws Exception {

        // Pool and queue limits reach the dispatcher only here and before it starts. The matching
        // GameServer setters therefore act only through this method.
        if (corePoolSize > 0) {
            this.requestDispatcher.setCorePoolSize(corePoolSize);
        }
        if (maxPoolSize > 0) {
            requestDispatcher.setMaxPoolSize(maxPoolSize);
        }
        if (maxRequestQueueSize > 0) {
            requestDispatcher.setMaxRequestQueueSize(maxRequestQueueSize);
        }
        requestDispatcher.start();
        ScheduleTaskExectutor.get().setScheduleThreadPoolSize(scheduleThreadPoolSize);
        // Both writer threads are running before the connector is started.
        pushThread.start();
        responseThread.start();

        if (port != 0) {
            connector.setPort(port);
        }

        connector.start();

        // Container limits are applied after the connector starts. The idle check timer then
        // begins, and the server registers itself as an MXBean.
        if (disConnectedSessionIdleTime != 0) {
            container.setDisConnIdleTime(disConnectedSessionIdleTime);
        }
        if (maxSessionCount != 0) {
            container.setMaxSessionCount(maxSessionCount);
        }
        container.startIdleCheckTimer();
        Container.get().registerMBean(new GameServerMXBeanImpl(this), GameServerMXBean.class);
    }

    public GameContainer getContainer() {
        return container;
    }

    public void registerService(GameService service) {
        this.serviceManager.registerService(service);
    }

    public void addSessionLifecycleListener(SessionLifecycleListener listener) {
        container.addSessionLifecycleListener(listener);
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setMaxResponseQueueSize(int size) {
        this.responseQueue.setMaxQueueSize(size);
    }

    public int getMaxResponseQueueSize() {
        return this.responseQueue.getMaxQueueSize();
    }

    public void setMaxPushQueueSize(int size) {
        this.pushQueue.setMaxQueueSize(size);
    }

    public int getMaxPushQueueSize() {
        return this.pushQueue.getMaxQueueSize();
    }

    public int getCorePoolSize() {
        return corePoolSize;
    }

    public void setCorePoolSize(int corePoolSize) {
        this.corePoolSize = corePoolSize;
    }

    public int getMaxPoolSize() {
        return maxPoolSize;
    }

    public void setMaxPoolSize(int maxPoolSize) {
        this.maxPoolSize = maxPoolSize;
    }

    public ResponseQueue getResponseQueue() {
        return responseQueue;
    }

    public PushQueue getPushQueue() {
        return pushQueue;
    }

    public ResponseThread getResponseThread() {
        return responseThread;
    }

    public PushThread getPushThread() {
        return pushThread;
    }

    public ServiceManager getServiceManager() {
        return serviceManager;
    }

    public boolean isEnableCompression() {
        return connector.isEnableCompression();
    }

    public void setEnableCompression(boolean isEnableCompression) {
        connector.setEnableCompression(isEnableCompression);
    }

    public void setEnableBlackList(boolean isEnableBlackList) {
        connector.setEnableBlackList(isEnableBlackList);
    }

    public boolean isEnableBlackList() {
        return connector.isEnableBlackList();
    }

    public void setMaxMessageLength(int len) {
        connector.setMaxMessageLength(len);
    }

    public int getMaxMessageLength() {
        return connector.getMaxMessageLength();
    }

    public int getIdleTime() {
        return connector.getIdleTime();
    }

    public void setIdleTime(int timeInSeconds) {
        connector.setIdleTime(timeInSeconds);
    }

    /**
     * Reads the container, not the field. setMaxSessionCount only stores its value, so before
     * start this returns the container's own setting.
     */
    public int getMaxSessionCount() {
        return container.getMaxSessionCount();
    }

    public void setMaxSessionCount(int maxSessionCount) {
        this.maxSessionCount = maxSessionCount;
    }

    public Connector getConnector() {
        return connector;
    }

    public int getScheduleThreadPoolSize() {
        return scheduleThreadPoolSize;
    }

    /**
     * Rejects zero and negatives with IllegalArgumentException. The value reaches
     * ScheduleTaskExectutor only when start runs.
     */
    public void setScheduleThreadPoolSize(int scheduleThreadPoolSize) {
        if (scheduleThreadPoolSize <= 0) {
            throw new IllegalArgumentException("thread pool size must >0");
        }
        this.scheduleThreadPoolSize = scheduleThreadPoolSize;
    }

    public int getDisConnectedSessionIdleTime() {
        return disConnectedSessionIdleTime;
    }

    public void setDisConnectedSessionIdleTime(int disConnectedSessionIdleTime) {
        this.disConnectedSessionIdleTime = disConnectedSessionIdleTime;
    }

    public int getMaxRequestQueueSize() {
        return maxRequestQueueSize;
    }

    public void setMaxRequestQueueSize(int maxRequestQueueSize) {
        this.maxRequestQueueSize = maxRequestQueueSize;
    }

    public GameRequestDispatcher getRequestDispatcher() {
        return requestDispatcher;
    }

    /**
     * Stops the connector first, then the dispatcher, then interrupts both writer threads, and
     * shuts the container down last.
     */
    public void stop() {
        if (connector != null) {
            connector.stop();
        }
        requestDispatcher.stop();
        pushThread.interrupt();
        responseThread.interrupt();
        container.shutdown();
    }

    @Override
    public void startUp() {
        try {
            // A failed start is logged, not rethrown, so the caller of startUp does not see it.
            // Nothing that started before the failure is stopped here.
            start();
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }
    }

    @Override
    public void shutDown() {
        stop();
    }

    @Override
    public String dump() {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        // Each line pads the name to 40 columns and the value to 60, for example ServerName
        // followed by ftx-gs- and the version.
        String format = "%-40s : %-60s\n";
        pw.printf(format, "ServerName", SERVER_NAME);
        // Values come from the live components, so pool sizes, session cap and port show what
        // start applied, not the GameServer fields.
        pw.printf(format, "CorePoolSize", this.requestDispatcher.getCorePoolSize());
        pw.printf(format, "MaxPoolSize", this.requestDispatcher.getMaxPoolSize());
        pw.printf(format, "MaxSessionCount", this.container.getMaxSessionCount());
        pw.printf(format, "Port", this.connector.getPort());
        pw.printf(format, "MaxRequestQueueSize", this.requestDispatcher.getMaxRequestQueueSize());
        pw.printf(format, "ScheduleThreadPoolSize", this.scheduleThreadPoolSize);
        pw.printf(format, "DisConnectedSessionIdleTime", this.container.getDisConnIdleTime());
        pw.printf(format, "IsEnableBlackList", this.connector.isEnableBlackList());
        pw.printf(format, "IsEnableCompression", this.connector.isEnableCompression());
        pw.printf(format, "IdleTime", this.connector.getIdleTime());
        pw.printf(format, "MaxMessageLength", this.connector.getMaxMessageLength());
        pw.printf(format, "MaxResponseQueueSize", this.responseQueue.getMaxQueueSize());

        int i = 0;
        // Registered services follow, numbered Service-0, Service-1 and so on, in the order
        // getServiceNames returns them.
        for (String serviceName : serviceManager.getServiceNames()) {
            pw.printf(format, "Service-" + (i++), serviceName);
        }
        pw.flush();
        return sw.toString();
    }
}
