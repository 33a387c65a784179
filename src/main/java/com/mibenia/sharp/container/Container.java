/*
 * Runs one process-wide container that owns resources, job and task schedulers, startup scripts,
 * applications, servers, per-cluster remote RPC proxy factories, per-thread sessions, environment
 * values, commands and MBeans, and drives them through init, start and destroy. init picks the
 * server name and path, runs the startup scripts, then initializes resources. start starts
 * resources and servers, turns the queued remote server list into cluster proxy factories, starts
 * applications and both schedulers, registers the container MXBean and logs a dump. destroy stops
 * these in roughly reverse order. Remote proxies and notification listeners need a cluster
 * factory, and only start creates those.
 */
package com.mibenia.sharp.container;

import com.mibenia.sharp.container.biz.AppImage;
import com.mibenia.sharp.container.biz.AppLoader;
import com.mibenia.sharp.container.biz.Application;
import com.mibenia.sharp.container.biz.Server;
import com.mibenia.sharp.container.cmd.Command;
import com.mibenia.sharp.container.cmd.CommandManager;
import com.mibenia.sharp.container.invoker.AbstractProxyFactory;
import com.mibenia.sharp.container.invoker.ActionFactory;
import com.mibenia.sharp.container.invoker.ActionSession;
import com.mibenia.sharp.container.invoker.Invocation;
import com.mibenia.sharp.container.invoker.RemoteProxyFactory;
import com.mibenia.sharp.container.invoker.ServerInfo;
import com.mibenia.sharp.container.invoker.local.LocalProxyFactory;
import com.mibenia.sharp.container.invoker.rpc.RPCRemoteProxyFactory;
import com.mibenia.sharp.container.job.BaseJob;
import com.mibenia.sharp.container.job.JobScheduler;
import com.mibenia.sharp.container.log.Logger;
import com.mibenia.sharp.container.log.LoggerFactory;
import com.mibenia.sharp.container.mbean.ApplicationInfo;
import com.mibenia.sharp.container.mbean.ContainerMXBean;
import com.mibenia.sharp.container.mbean.ContainerMXBeanImpl;
import com.mibenia.sharp.container.mbean.MBeanInfo;
import com.mibenia.sharp.container.notif.NotificationChannel;
import com.mibenia.sharp.container.notif.NotificationListener;
import com.mibenia.sharp.container.notif.NotificationManager;
import com.mibenia.sharp.container.res.Resource;
import com.mibenia.sharp.container.res.ResourceManager;
import com.mibenia.sharp.container.startup.StartupManager;
import com.mibenia.sharp.container.task.BaseTask;
import com.mibenia.sharp.container.task.TaskScheduler;
import com.mibenia.sharp.util.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.management.ManagementFactory;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.management.MBeanServer;
import javax.management.ObjectName;

/**
 * 容器
 *
 */
public final class Container implements HasLifecycle {

    private static Logger logger = LoggerFactory.get(Container.class);

    /**
     * 状态
     */
    private Lifecycle lifecycle = Lifecycle.READY;
    /**
     * 监听器
     */
    private final List<LifecycleListener> lifecycleListeners = new ArrayList<>();
    /**
     * 代理工厂
     */
    private Map<String, RemoteProxyFactory> proxyFactoryMap = new HashMap<>();
    /**
     * 环境变量
     */
    private Map<String, String> envMap;
    /**
     * 本地工厂
     */
    private LocalProxyFactory localProxyFactory;
    /**
     * Action工厂
     */
    private ActionFactory actionFactory;
    /**
     * 资源管理器
     */
    private ResourceManager resourceManager = new ResourceManager();
    /**
     * Job调度器
     */
    private JobScheduler jobScheduler = new JobScheduler();
    /**
     * Task调度器
     */
    private TaskScheduler taskScheduler = new TaskScheduler();
    /**
     * Startup管理器
     */
    private StartupManager startupManager = new StartupManager();
    /**
     * 命令管理器
     */
    private CommandManager commandManager;
    /**
     * 远程服务器信息
     */
    private List<ServerInfo> remoteServerList;
    /**
     * 远程服务器信息Map
     */
    private Map<String, ServerInfo> serverInfoMap = new HashMap<>();
    /**
     * 应用程序ClassLoader
     */
    private ClassLoader appClassLoader;
    /**
     * 工作目录
     */
    private File workDir;
    /**
     * 通知管理器
     */
    private NotificationManager notificationManager;
    /**
     * Records of MBeans registered successfully through registerMBean; dumpContainerInfo lists
     * them and getMbeanList returns this same list.
     */
    private List<MBeanInfo> mbeanList;
    /**
     * 异步远程访问队列最大值
     */
    private int maxAsyncRemoteQueueSize = -1;
    /**
     * 异步本地队列最大值
     */
    private int maxAsyncLocalQueueSize = -1;

    /**
     * Classpath resource name of the first script runInitScript runs; if it is absent only a
     * warning is logged and init continues.
     */
    private static final String STARTUP_RC = "sharp-container.rc.js";

    /**
     * System property read by init; when it is absent the server name becomes "default-server".
     */
    private static final String KEY_SERVER_NAME = "ServerName";

    /**
     * Set only in init, so it is null until init has run.
     */
    private String serverName;
    /**
     * Absolute path of the working directory taken in init; addApplication(String) creates its
     * "work" directory under it, and before init this is null, so "work" resolves against the
     * current directory.
     */
    private String serverPath;
    /**
     * Holds at most one ActionSession per thread; getSession(true) creates it lazily and it stays
     * bound to the thread until invalidateSession clears it.
     */
    private ThreadLocal<ActionSession> sessionThreadLocal = new ThreadLocal<>();

    /**
     * Application
     */
    private Map<String, Application> appMap = new HashMap<>();
    /**
     * Server
     */
    private Map<String, Server> serverMap = new HashMap<>();
    /**
     * 启动时间
     */
    private Date startTime = new Date();

    /**
     * Built in the constructor with a reference back to this container and registered with the
     * platform MBean server near the end of start.
     */
    private ContainerMXBeanImpl containerMXBean;

    /**
     * Duration units in seconds (86400, 3600, 60) used by destroy to split the elapsed run time
     * into days, hours, minutes and seconds.
     */
    private static final long ONE_DAY = 24L * 60L * 60L;
    private static final long ONE_HOUR = 60L * 60L;
    private static final long ONE_MIN = 60L;

    /**
     * 构造函数
     */
    private Container() {
        // The local proxy factory wraps this same actionFactory, so local proxies and invoke()
        // dispatch through one factory whose class loader addApplication later sets.
        actionFactory = new ActionFactory();
        localProxyFactory = new LocalProxyFactory(actionFactory);

        // The constructor is private; the single instance is built by InstanceHolder on the first
        // call to get().
        remoteServerList = new ArrayList<>();
        mbeanList = new ArrayList<>();

        containerMXBean = new ContainerMXBeanImpl(this);

        notificationManager = new NotificationManager();

        // Environment values live in a ConcurrentHashMap, so setEnv and getEnv may run from any
        // thread, but null keys or values are rejected with NullPointerException.
        envMap = new ConcurrentHashMap<>();

        commandManager = new CommandManager();

    }

    /**
     * 注册监听器
     *
     * @param l LifecycleListener
     */
    @Override
    public void registerLifecycleListener(LifecycleListener l) {
        // The list is guarded by its own monitor, the same one fireLifecycleChanged holds while
        // notifying, so adds and removes from other threads wait until a notification round ends.
        synchronized (lifecycleListeners) {
            lifecycleListeners.add(l);
        }
    }

    /**
     * 注销监听器
     *
     * @param l LifecycleListener
     */
    @Override
    public void removeLifecycleListener(LifecycleListener l) {
        synchronized (lifecycleListeners) {
            lifecycleListeners.remove(l);
        }
    }

    /**
     * 删除所有监听器
     */
    public void removeAllLifecycleListener() {
        synchronized (lifecycleListeners) {
            lifecycleListeners.clear();
        }
    }

    /**
     * 触发器事件
     *
     * @param next Lifecycle
     */
    protected void fireLifecycleChanged(Lifecycle next) {
        // Listeners receive the current state as old and the argument as next; the field changes
        // only after every listener returns, so getLifecycle inside a listener still reports the
        // old state, and an exception from a listener leaves the state unchanged and propagates to
        // init, start or destroy.
        logger.info("Container state changed." + this.lifecycle + "->" + next);
        synchronized (lifecycleListeners) {
            for (LifecycleListener l : lifecycleListeners) {
                l.lifecycleChanged(this.lifecycle, next);
            }
        }
        this.lifecycle = next;
    }

    /**
     * 获取状态
     *
     * @return Lifecycle
     */
    public Lifecycle getLifecycle() {
        return lifecycle;
    }

    /**
     * 实例Holder
     */
    static class InstanceHolder {
        /**
         * 实例
         */
        private static Container container = new Container();
    }

    /**
     * 获取实例
     *
     * @return Container
     */
    public static Container get() {
        // Holder-class idiom: the JVM initializes InstanceHolder once, on first access, so the
        // Container is constructed lazily and exactly once.
        return InstanceHolder.container;
    }

    /**
     * 注册Resource
     *
     * @param name     String
     * @param resource Resource
     */
    public void registerResource(String name, Resource resource) {
        resourceManager.registerResource(name, resource);
    }

    /**
     * 根据名称获取Resource
     *
     * @param name String
     * @return Resource
     */
    public Resource getResource(String name) {
        return resourceManager.getResource(name);
    }

    /**
     * 注册Job
     *
     * @param job BaseJob
     */
    public void registerJob(BaseJob job) {
        jobScheduler.registerJob(job);
    }

    /**
     * 执行Job
     *
     * @param id String
     * @return boolean
     */
    public boolean runJob(String id) {
        return jobScheduler.runJob(id);
    }

    public JobScheduler getJobScheduler() {
        return jobScheduler;
    }

    /**
     * 删除Job
     *
     * @param id String
     * @return BaseJob
     */
    public BaseJob removeJob(String id) {
        return jobScheduler.removeJob(id);
    }

    /**
     * 删除所有Job
     */
    public void removeAllJob() {
        jobScheduler.removeAllJobs();
    }

    /**
     * 注册Task
     *
     * @param task BaseTask
     */
    public void registerTask(BaseTask task) {
        taskScheduler.registerTask(task);
    }

    /**
     * 执行Task
     *
     * @param taskId String
     * @return boolean
     */
    public boolean runTask(String taskId) {
        return taskScheduler.runTask(taskId);
    }

    /**
     * 设置通知监听器
     *
     * @param nl          NotificationListener
     * @param clusterName String
     */
    public void setNotificationListener(NotificationListener nl, String clusterName) {
        // Cluster factories exist only after start has registered the remote servers, so an
        // unknown cluster, or any cluster before start, throws IllegalArgumentException.
        AbstractProxyFactory proxyFactory = proxyFactoryMap.get(clusterName);
        if (proxyFactory == null) {
            throw new IllegalArgumentException("can not found cluster:" + clusterName);
        }
        logger.debug("set notification listener:" + nl + " for cluster:" + clusterName);
        proxyFactory.setNotificationListener(nl);
    }

    /**
     * 发送通知
     *
     * @param source  String
     * @param payload Object
     */
    public void sendNotification(String source, Object payload) {
        notificationManager.sendNotification(source, payload);
    }

    /**
     * 创建远程RPC代理
     *
     * @param clazz       Class
     * @param clusterName String
     * @param <T>         T
     * @return 代理对象
     */
    public <T> T createRemote(Class<T> clazz, String clusterName) {
        // An unknown cluster name throws instead of returning null; the proxy is built by that
        // cluster's factory, which holds every server added for the cluster.
        AbstractProxyFactory proxyFactory = proxyFactoryMap.get(clusterName);
        if (proxyFactory == null) {
            throw new IllegalArgumentException("can not found cluster:" + clusterName);
        }
        return proxyFactory.create(clazz);
    }

    /**
     * 获取本地RPC代理
     *
     * @param clazz Class
     * @param <T>   T
     * @return 本地RPC代理
     */
    public <T> T createLocal(Class<T> clazz) {
        // Local proxies need no cluster and work from construction, dispatching through the shared
        // actionFactory.
        return localProxyFactory.create(clazz);
    }

    /**
     * 创建异步远程RPC代理
     *
     * @param clazz       Class
     * @param clusterName String
     * @param <T>         T
     * @return T
     */
    @SuppressWarnings("unchecked")
    public <T> T createAsyncRemote(Class<T> clazz, String clusterName) {
        // Same cluster lookup and failure as createRemote, but the proxy comes from the factory's
        // asynchronous variant.
        AbstractProxyFactory proxyFactory = proxyFactoryMap.get(clusterName);
        if (proxyFactory == null) {
            throw new IllegalArgumentException("can not found cluster:" + clusterName);
        }
        return proxyFactory.createAsync(clazz);
    }

    /**
     * 创建异步本地RPC代理
     *
     * @param clazz Class
     * @param <T>   T
     * @return T
     */
    @SuppressWarnings("unchecked")
    public <T> T createAsyncLocal(Class<T> clazz) {
        // Asynchronous local proxies use the queue limit last given to setMaxAsyncLocalQueueSize,
        // which is forwarded to this factory.
        return localProxyFactory.createAsync(clazz);
    }

    /**
     * 调用
     *
     * @param ip Invocation
     * @return Object
     * @throws Throwable
     */
    public Object invoke(Invocation ip) throws Throwable {
        // Direct dispatch through the same ActionFactory the local proxies use; any Throwable from
        // the action propagates to the caller.
        return actionFactory.invoke(ip);
    }

    public ActionFactory getActionFactory() {
        return actionFactory;
    }

    public TaskScheduler getTaskScheduler() {
        return taskScheduler;
    }

    /**
     * 添加远程服务器信息
     *
     * @param server ServerInfo
     */
    public void addRemoteServer(ServerInfo server) {
        // Only queues the server; validation and factory registration happen when start calls
        // addRemoteServer0, so servers added after start appear in getRemoteServers but are not
        // attached to any cluster factory.
        remoteServerList.add(server);
    }

    /**
     * 添加远程服务器信息
     *
     * @param server ServerInfo
     */
    private void addRemoteServer0(ServerInfo server) {
        // Cluster and name must be set, and the full name must be unique; a duplicate throws
        // RuntimeException, which start does not catch, so the remaining remote servers,
        // applications and schedulers are not started.
        if (server.getCluster() == null || server.getName() == null) {
            throw new IllegalArgumentException("server cluster name and server name can not be null.");
        }
        if (serverInfoMap.containsKey(server.getFullName())) {
            throw new RuntimeException("server :" + server.getFullName() + " already exists");
        }
        serverInfoMap.put(server.getFullName(), server);
        //构造远程RPC代理工厂
        RemoteProxyFactory proxyFactory = proxyFactoryMap.get(server.getCluster());
        if (proxyFactory == null) {
            proxyFactory = new RPCRemoteProxyFactory();
            proxyFactoryMap.put(server.getCluster(), proxyFactory);
        }
        proxyFactory.addServer(server);
    }

    /**
     * 设置通知使用的通道
     *
     * @param notificationChannel NotificationChannel
     */
    public void setNotificationChannel(NotificationChannel notificationChannel) {
        notificationManager.setNotificationChannel(notificationChannel);
    }

    /**
     * 设置异步本地队列最大值
     *
     * @param maxSize int
     */
    public void setMaxAsyncLocalQueueSize(int maxSize) {
        // Values of zero or less are rejected; the limit is stored for the getter and also passed
        // to the local proxy factory, while -1 means it was never set.
        if (maxSize <= 0) {
            throw new IllegalArgumentException("max size must >0");
        }
        maxAsyncLocalQueueSize = maxSize;
        localProxyFactory.setMaxAsyncQueueSize(maxSize);
    }

    /**
     * 设置异步远程队列最大值
     *
     * @param maxSize int
     */
    public void setMaxAsyncRemoteQueueSize(int maxSize) {
        // Rejects values of zero or less; unlike the local setter this only records the value,
        // which getMaxAsyncRemoteQueueSize returns.
        if (maxSize <= 0) {
            throw new IllegalArgumentException("max size must >0");
        }
        maxAsyncRemoteQueueSize = maxSize;
    }

    public int getMaxAsyncRemoteQueueSize() {
        return maxAsyncRemoteQueueSize;
    }

    public int getMaxAsyncLocalQueueSize() {
        return maxAsyncLocalQueueSize;
    }

    /**
     * 获取所有的远程服务器
     *
     * @return List
     */
    public List<ServerInfo> getRemoteServers() {
        // Returns the live list, not a copy, so changes through it alter what start will register.
        return remoteServerList;
    }

    /**
     * 执行初始化脚本
     */
    private void runInitScript() {

        // The classpath script runs first and the file named by the sharp_rc system property
        // second, so the second sees any state the first set up; each failure is logged as fatal
        // and swallowed so init continues.
        InputStream is = Container.class.getClassLoader().getResourceAsStream(STARTUP_RC);
        if (is == null) {
            logger.warn("can not found rc file:" + STARTUP_RC + " from classpath");
        } else {
            try {
                logger.info("run command using:" + STARTUP_RC);
                startupManager.startupContainer(this, is);
            } catch (Exception e) {
                logger.fatal("error when run command.[" + STARTUP_RC + "]" + e.getMessage(), e);
            }
        }

        // Without the sharp_rc system property only the classpath script runs.
        String rcFile = System.getProperty("sharp_rc");
        if (rcFile == null) {
            logger.warn("can not found rc " + "sharp_rc" + " from env");
            return;
        }
        File file = new File(rcFile);
        if (!file.exists()) {
            logger.warn("can not found rc file:" + rcFile);
        } else {
            try {
                logger.info("run command using:" + rcFile);
                startupManager.startupContainer(this, new FileInputStream(rcFile));
            } catch (Exception e) {
                logger.fatal("error when run command.[" + rcFile + "]" + e.getMessage(), e);
            }
        }

    }

    /**
     * rcURI must be a full URL string such as a file: or http: address; a malformed URL or a
     * script failure is only logged, and the caller gets no exception.
     */
    public void runCommand(String rcURI) {
        try {
            logger.info("run command using:" + rcURI);
            URL url = new URL(rcURI);
            startupManager.startupContainer(this, url.openStream());
        } catch (Exception e) {
            logger.fatal("error when run command.[" + rcURI + "]" + e.getMessage(), e);
        }
    }

    public ClassLoader getAppClassLoader() {
        return appClassLoader;
    }

    /**
     * Unlike addApplication, this does not pass the loader to the actionFactory.
     */
    public void setAppClassLoader(ClassLoader appClassLoader) {
        this.appClassLoader = appClassLoader;
    }

    /**
     * 根据名称获取应用程序
     *
     * @param name String
     * @return Application
     */
    public Application getApplication(String name) {
        // Applications are keyed by their implementation's fully qualified class name, so that is
        // the name to pass here.
        return appMap.get(name);
    }

    /**
     * 添加应用程序
     *
     * @param application Application
     */
    public void addApplication(Application application) {

        //设置ClassLoader
        appClassLoader = application.getClassLoader();
        // The latest application's class loader becomes both the container loader and the action
        // factory loader, so with several applications the last one added wins; appMap is keyed by
        // class name, so a second instance of the same class replaces the first.
        actionFactory.setClassLoader(appClassLoader);

        //添加应用程序
        appMap.put(application.getClass().getName(), application);

        //MBean信息
        ApplicationInfo appInfo = new ApplicationInfo();
        appInfo.setAppClass(application.getClass().getName());
    }

    /**
     * 获取应用程序集合
     *
     * @return List
     */
    public List<Application> getApplications() {
        // A snapshot copy in HashMap order, which is unspecified.
        return new ArrayList<>(appMap.values());
    }

    /**
     * 添加多个应用程序
     *
     * @param appDir String
     */
    public void addApplications(String appDir) {
        // More than one image only triggers a warning; all are still loaded, and the last one's
        // class loader wins. Any exception is logged and swallowed, leaving earlier applications
        // already added.
        try {
            List<AppImage> imageList = AppImage.load(appDir);
            if (imageList.size() > 1) {
                logger.warn("Not support multi application.");
            }
            for (AppImage image : imageList) {
                AppLoader appLoader = new AppLoader(image);
                Application app = appLoader.loadApplication();
                if (app != null) {
                    logger.debug("found application:" + app.getClass().getName());
                    addApplication(app);
                } else {
                    logger.warn("can not found application in:" + appDir);
                }
            }
        } catch (Exception e) {
            logger.fatal(e.getMessage(), e);
        }
    }

    /**
     * 添加应用
     *
     * @param appArchiveFile 应用压缩文件路径
     */
    public void addApplication(String appArchiveFile) {
        // A missing archive is logged and the method returns without touching the work directory.
        try {
            File archiveFile = new File(appArchiveFile);
            if (!archiveFile.exists()) {
                logger.fatal("can not found archive file:" + appArchiveFile);
                return;
            }

            //创建工作目录
            workDir = new File(serverPath, "work");
            // The directory from FileUtil.createEmptyDir becomes workDir, which destroy deletes;
            // serverPath comes from init.
            workDir = FileUtil.createEmptyDir(workDir.getAbsolutePath());
            logger.info("using archive file:" + archiveFile.getAbsolutePath());
            logger.info("using temp app dir:" + workDir.getAbsolutePath());

            //解压文件
            FileUtil.unzip(appArchiveFile, workDir.getAbsolutePath());

            // The unpacked archive is then scanned like an application directory, so it must hold
            // the layout AppImage.load expects.
            addApplications(workDir.getAbsolutePath());
        } catch (Exception e) {
            logger.fatal(e.getMessage(), e);
        }
    }

    /**
     * 获取所有的远程服务代理工厂
     *
     * @return Map<String, AbstractProxyFactory>
     */
    public Map<String, AbstractProxyFactory> getRemoteProxyFactoryMap() {
        // A copy of the map, so callers cannot add or remove clusters, though the factories in it
        // are the shared instances.
        return new HashMap<>(proxyFactoryMap);
    }

    /**
     * 获取本地服务代理工厂
     *
     * @return LocalProxyFactory
     */
    public LocalProxyFactory getLocalProxyFactory() {
        return localProxyFactory;
    }

    /**
     * 添加Server
     *
     * @param server Server
     */
    public void addServer(Server server) {
        // Servers are keyed by fully qualified class name, so adding a second instance of one
        // class replaces the first.
        serverMap.put(server.getClass().getName(), server);
        //MBean信息
        com.mibenia.sharp.container.mbean.ServerInfo si = new com.mibenia.sharp.container.mbean.ServerInfo();
        si.setServerClass(server.getClass().getName());
    }

    /**
     * 获取所有的Server
     *
     * @return List
     */
    public List<Server> getServers() {
        return new ArrayList<>(serverMap.values());
    }

    /**
     * 根据名称获取Server
     *
     * @param name String
     * @return Server
     */
    public Server getServer(String name) {
        // name must be the server's fully qualified class name.
        return serverMap.get(name);
    }

    /**
     * 无效化Session
     */
    public void invalidateSession() {
        // Clears the thread's session by binding null; the next getSession(true) on this thread
        // creates a fresh one.
        sessionThreadLocal.set(null);
    }

    /**
     * 获取Session
     *
     * @param create boolean
     * @return ActionSession
     */
    public ActionSession getSession(boolean create) {
        // With create false this returns the bound session or null; with create true it returns
        // the bound session or creates, binds and returns a new one.
        ActionSession as = sessionThreadLocal.get();
        if (!create) {
            return as;
        }
        if (as != null) {
            return as;
        }
        ActionSession session = new ActionSession();
        sessionThreadLocal.set(session);
        return session;
    }

    /**
     * 初始化
     *
     * @throws Exception
     */
    @Override
    public void init() throws Exception {
        // INITING is fired before any work, so listeners see it before the scripts run.
        fireLifecycleChanged(Lifecycle.INITING);

        if (System.getProperty(KEY_SERVER_NAME) != null) {
            serverName = System.getProperty(KEY_SERVER_NAME);
        } else {
            serverName = "default-server";
        }
        // This is the absolute form of ".", so it ends in "/.", for example "/opt/app/." when
        // started from /opt/app.
        serverPath = new File(".").getAbsolutePath();

        //执行初始化脚本、初始化资源
        runInitScript();
        // Resources are initialized after the scripts so that resources the scripts register are
        // included.
        resourceManager.initResource();
        fireLifecycleChanged(Lifecycle.INITED);
    }

    /**
     * 启动容器
     *
     * @throws Exception
     */
    @Override
    public void start() throws Exception {

        // The banner is logged before STARTING is fired.
        dumpVersionToLog();

        fireLifecycleChanged(Lifecycle.STARTING);

        //记录启动时间
        startTime = new Date();
        //启动资源
        resourceManager.startResource();
        //启动Server
        for (Server server : serverMap.values()) {
            // Servers start before applications so that applications find them running;
            // startServer logs and swallows each server's failure, so the loop always continues.
            startServer(server);
        }
        //添加RemoteServer
        for (ServerInfo si : remoteServerList) {
            // Remote factories are built before applications start so that applications can create
            // remote proxies during startUp.
            addRemoteServer0(si);
        }
        //启动Application
        for (Application application : appMap.values()) {
            // startApplication catches each application's exception, so one failure does not stop
            // the others.
            startApplication(application);
        }
        //启动Job调度器
        jobScheduler.start();
        // Jobs are initialized only after the scheduler itself has started.
        jobScheduler.initJobs();
        //启动Task调度器
        taskScheduler.startSchedule();

        // A registration failure is only logged, and start continues.
        registerMBean(containerMXBean, ContainerMXBean.class);

        dumpContainerInfo();
        //计算用时
        Date finishTime = new Date();
        // Elapsed milliseconds divided by 1000 with integer truncation, so 2500 ms is logged as 2
        // seconds.
        long time = finishTime.getTime() - startTime.getTime();
        logger.info("Container start using " + (time / 1000) + " seconds");

        fireLifecycleChanged(Lifecycle.STARTED);
    }

    /**
     * 启动Application
     *
     * @param app Application
     */
    private void startApplication(Application app) {
        // Exceptions from startUp are logged as fatal and not rethrown.
        try {
            logger.info("Start:" + app.getClass().getSimpleName() + ".Version:" + app.getVersion());
            app.startUp();
            logger.info("Start:" + app.getClass().getSimpleName() + " done");
        } catch (Exception e) {
            logger.fatal(e.getMessage(), e);
        }
    }

    /**
     * Shuts down applications first, then disconnects remote invoker nodes, stops servers,
     * destroys resources and stops both schedulers, roughly reversing start; each application's
     * failure is logged and the loop continues.
     */
    @Override
    public void destroy() throws Exception {
        fireLifecycleChanged(Lifecycle.DESTROYING);

        //停Application
        for (Application application : appMap.values()) {
            try {
                logger.info("Shutdown:" + application.getClass().getSimpleName() + " ...");
                application.shutDown();
                logger.info("Shutdown:" + application.getClass().getSimpleName() + " done");
            } catch (Exception e) {
                logger.fatal(e.getMessage(), e);
            }
        }
        //断开RemoteServer
        for (ServerInfo si : serverInfoMap.values()) {
            // Only servers registered by start, which live in serverInfoMap, have invoker nodes to
            // dispose; servers merely queued in remoteServerList are skipped.
            si.getInvokerNode().dispose();
        }
        //停Server
        for (Server server : serverMap.values()) {
            shutdownServer(server);
        }
        //销毁资源
        resourceManager.destroyResource();
        //停Job调度器
        jobScheduler.stop();
        //停Task调度器
        taskScheduler.stopSchedule();

        //删除工作目录
        if (workDir != null) {
            logger.info("delete work dir:" + workDir.getAbsolutePath());
            // workDir is set only by addApplication(String), so otherwise nothing is deleted.
            FileUtil.deleteDirectory(workDir);
        }

        //计算运行时间
        long diff = new Date().getTime() - startTime.getTime();
        // Elapsed time is measured from start, or from construction if start never ran; for
        // example 90061 seconds gives 1 day, 1 hour, 1 min and 1 second after the successive
        // divisions and subtractions.
        diff = diff / 1000L;
        long day = diff / ONE_DAY;
        diff = diff - day * ONE_DAY;
        long hour = diff / ONE_HOUR;
        diff = diff - hour * ONE_HOUR;
        long min = diff / ONE_MIN;
        diff = diff - min * ONE_MIN;
        logger.info("Container running for " + day + " day(s) " + hour + " hour(s) " + min + " min(s) " + diff + " second(s)");

        fireLifecycleChanged(Lifecycle.DESTROYED);
    }

    /**
     * Logs and swallows any exception from startUp so start moves on to the next server.
     */
    private void startServer(Server server) {
        try {
            logger.info("Start:" + server.getClass().getSimpleName() + "...");
            server.startUp();
            logger.info("Start:" + server.getClass().getSimpleName() + " done");
        } catch (Exception e) {
            logger.fatal(e.getMessage(), e);
        }
    }

    /**
     * Logs and swallows any exception from shutDown so destroy moves on to the next server.
     */
    private void shutdownServer(Server server) {
        try {
            logger.info("Shutdown:" + server.getClass().getSimpleName() + "...");
            server.shutDown();
            logger.info("Shutdown:" + server.getClass().getSimpleName() + " done");
        } catch (Exception e) {
            logger.fatal(e.getMessage(), e);
        }
    }

    /**
     * May be null when the jar manifest gives no Implementation-Version, since Version reads it
     * from the package.
     */
    public String getVersion() {
        return Version.VERSION;
    }

    public String getServerName() {
        return serverName;
    }

    public String getServerPath() {
        return serverPath;
    }

    public Date getStartTime() {
        return startTime;
    }

    /**
     * dump到日志
     */
    private void dumpContainerInfo() {
        // Builds one multi-line table, keys left-justified to 40 columns and values to 60, and
        // logs it as a single message.
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        String format = "%-40s : %-60s\n";

        pw.printf(format, "ContainerVersion", Version.VERSION);
        pw.printf(format, "ServerName", serverName);
        pw.printf(format, "ServerPath", serverPath);
        pw.printf(format, "StartTime", startTime);
        pw.printf(format, "NotificationChannel", notificationManager.getNotificationChannel());
        //dump环境变量
        pw.printf(format, "Envs", "-----------------------------------------");
        for (Map.Entry<String, String> e : getEnvs().entrySet()) {
            pw.printf(format, "Env-" + e.getKey(), e.getValue());
        }
        //dump Server
        pw.printf(format, "Servers", "-----------------------------------------");
        for (Server server : serverMap.values()) {
            pw.printf(format, "Server-" + server.getClass().getSimpleName(), server.getClass());
            pw.println(server.dump());
        }
        //dump app
        pw.printf(format, "Applications", "-----------------------------------------");
        for (Application app : appMap.values()) {
            pw.printf(format, "Application-" + app.getClass().getSimpleName(), app.getClass() + "/" + app.getVersion());
        }

        pw.printf(format, "AppClassLoader", appClassLoader);

        //dump远程服务器
        pw.printf(format, "RemoteServers", "");
        for (ServerInfo serverInfo : remoteServerList) {
            pw.printf(format, "RemoteServer-" + serverInfo.getFullName(), serverInfo.getHost() + ":" + serverInfo.getPort());
        }
        //dump mbeanList
        pw.printf(format, "MBeans", "-----------------------------------------");
        for (MBeanInfo mbean : mbeanList) {
            String mbeanName = mbean.getApiName();
            // Keeps only the text after the last dot, so "a.b.ContainerMXBean" shows as
            // "ContainerMXBean"; a name without a dot is shown whole, because lastIndexOf returns
            // -1.
            pw.printf(format, "MBeans-" + mbeanName.substring(mbeanName.lastIndexOf('.') + 1), mbean.getClassName());
        }
        //dump Job
        pw.printf(format, "Jobs", "-----------------------------------------");
        for (BaseJob job : jobScheduler.getJobs()) {
            try {
                // A job whose cron expression or next date fails is logged and skipped, so the
                // rest of the dump still prints.
                pw.printf(format, "Job-" + job.getClass().getSimpleName(), job.getCronExpression() + "/" + job.getNextDate());
            } catch (Exception e) {
                logger.fatal("Bad job:" + job.getClass().getName(), e);
            }
        }
        //dump task
        pw.printf(format, "Tasks", "-----------------------------------------");
        for (BaseTask task : taskScheduler.getTasks()) {
            pw.printf(format, "Task-" + task.getClass().getSimpleName(), task.getInitialDelay() + "/" + task.getRepeat() + "/" + task.getTimeUnit());
        }

        //dump 资源
        pw.printf(format, "Resources", "-----------------------------------------");
        for (Map.Entry<String, Resource> e : resourceManager.getResourceMap().entrySet()) {
            Resource res = e.getValue();
            pw.printf(format, "Resource-" + res.getClass().getSimpleName() + "/" + e.getKey(), res);
        }
        //dump commands
        pw.printf(format, "Commands", "-----------------------------------------");
        for (Map.Entry<String, Command> e : commandManager.getCommands().entrySet()) {
            Command c = e.getValue();
            pw.printf(format, "Command-" + e.getKey(), c.getClass().getSimpleName());
        }
        // Flush before reading the StringWriter so all buffered rows are included.
        pw.flush();
        logger.info("\n" + sw.toString());
    }

    /**
     * dump版本信息
     */
    private void dumpVersionToLog() {
        logger.info("\n" + Version.LOGO);
    }

    /**
     * 注册MBean
     *
     * @param mbean Object
     * @param api   Class
     */
    public void registerMBean(Object mbean, Class<?> api) {
        // The ObjectName domain is the API's package and the type key its full class name;
        // registering the same API twice makes the platform server throw, which is logged, and the
        // duplicate is not added to mbeanList.
        logger.debug("register mbean:" + mbean.getClass().getName());
        MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
        try {
            ObjectName name = new ObjectName(api.getPackage().getName() + ":type=" + api.getName());
            mbs.registerMBean(mbean, name);
            MBeanInfo info = new MBeanInfo();
            info.setApiName(api.getName());
            info.setClassName(mbean.getClass().getName());
            // Added only after the platform server accepted the MBean.
            mbeanList.add(info);
        } catch (Exception e) {
            logger.fatal(e.getMessage(), e);
        }
    }

    public List<MBeanInfo> getMbeanList() {
        // Returns the live list, not a copy.
        return mbeanList;
    }

    public NotificationManager getNotificationManager() {
        return notificationManager;
    }

    /**
     * 根据名称获取Env
     *
     * @param key String
     * @return String
     */
    public String getEnv(String key) {
        return envMap.get(key);
    }

    /**
     * 获取所有环境变量
     *
     * @return Map&lt;String,String>
     */
    public Map<String, String> getEnvs() {
        // A snapshot copy, so later setEnv calls do not change the returned map.
        return new HashMap<>(envMap);
    }

    /**
     * 设置环境变量
     *
     * @param key   String
     * @param value String
     */
    public void setEnv(String key, String value) {
        envMap.put(key, value);
    }

    /**
     * 删除环境变量
     *
     * @param key String
     * @return String
     */
    public String removeEnv(String key) {
        return envMap.remove(key);
    }

    /**
     * 注册Command
     *
     * @param cmd String
     * @param c   Command
     */
    public void registerCommand(String cmd, Command c) {
        commandManager.registerCommand(cmd, c);
    }

    public CommandManager getCommandManager() {
        return commandManager;
    }
}
