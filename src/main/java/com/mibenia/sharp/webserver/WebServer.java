/*
 * Wraps an embedded Jetty server as a container Server. The constructor builds one NIO connector,
 * a bounded thread pool and a handler chain; addWar or addResource then mounts a web application.
 * startUp applies the port, starts Jetty, adds a default static-file servlet to the mounted
 * application and registers a management bean. The port, the logger switch and the default-servlet
 * settings are applied only in startUp, while the connector and thread-pool setters write straight
 * through. shutDown stops Jetty, and dump prints the configuration as aligned name-value lines.
 */
package com.mibenia.sharp.webserver;

import com.mibenia.sharp.container.Container;
import com.mibenia.sharp.container.biz.Server;
import com.mibenia.sharp.container.log.Logger;
import com.mibenia.sharp.container.log.LoggerFactory;
import com.mibenia.sharp.util.FileUtil;
import com.mibenia.sharp.webserver.mbean.WebServerMXBean;
import com.mibenia.sharp.webserver.mbean.WebServerMXBeanImpl;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.Servlet;
import javax.servlet.ServletConfig;

import org.eclipse.jetty.server.Connector;
import org.eclipse.jetty.server.handler.ContextHandler;
import org.eclipse.jetty.server.handler.ContextHandlerCollection;
import org.eclipse.jetty.server.handler.HandlerCollection;
import org.eclipse.jetty.server.handler.RequestLogHandler;
import org.eclipse.jetty.server.nio.SelectChannelConnector;
import org.eclipse.jetty.server.session.HashSessionIdManager;
import org.eclipse.jetty.server.session.HashSessionManager;
import org.eclipse.jetty.servlet.DefaultServlet;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.util.log.Log;
import org.eclipse.jetty.util.thread.QueuedThreadPool;
import org.eclipse.jetty.webapp.WebAppContext;

public class WebServer extends Server {

	/**
	 * Read from the package manifest; when the manifest has no implementation version this is null
	 * and SERVER_NAME reads sharp-ws-null.
	 */
	public final static String VERSION = WebServer.class.getPackage().getImplementationVersion();
	public final static String SERVER_NAME = "sharp-ws-" + VERSION;

	private static Logger logger = LoggerFactory.get(WebServer.class);

	private final static int DEFAULT_PORT = 8080;
	private final static int DEFAULT_SECURE_PORT = 8443;
	private final static int DEFAULT_MAX_THREAD_SIZE = 256;
	private final static int DEFAULT_MIN_THREAD_SIZE = 64;
	private final static int DEFAULT_MAX_QUEUED_SIZE = 10240;

	private org.eclipse.jetty.server.Server server = new org.eclipse.jetty.server.Server();
	private SelectChannelConnector connector;
	private HashSessionManager sessionManager;
	private QueuedThreadPool threadPool;

	private HandlerCollection handlerCollection;
	private ContextHandlerCollection contextHandlerCollection;
	private RequestLogHandler requestLogHandler;

	private DefaultHandler defaultHandler;

	private int port;
	/**
	 * Held and returned by its accessors; the connector in this class is given only port.
	 */
	private int sslPort;

	private WebAppContext webAppContext;

	/**
	 * Returned live by getDefaultServletConfig, so callers edit it in place before startUp copies
	 * its values into the default servlet.
	 */
	private DefaultServletConfig defaultServletConfig = new DefaultServletConfig();

	private boolean enableWebServerLogger;

	public WebServer() {

		connector = new SelectChannelConnector();
		// One acceptor more than the processor count, so four cores give five acceptors.
		connector.setAcceptors(Runtime.getRuntime().availableProcessors() + 1);
		connector.setStatsOn(true);

		threadPool = new QueuedThreadPool();
		threadPool.setMaxThreads(DEFAULT_MAX_THREAD_SIZE);
		threadPool.setMinThreads(DEFAULT_MIN_THREAD_SIZE);
		threadPool.setMaxQueued(DEFAULT_MAX_QUEUED_SIZE);

		server.setConnectors(new Connector[] { connector });
		server.setThreadPool(threadPool);

		// A HandlerCollection passes each request to every handler in order: defaultHandler first,
		// then the mounted contexts. The request log handler is appended later by enableAccessLog.
		handlerCollection = new HandlerCollection();
		defaultHandler = new DefaultHandler();
		handlerCollection.addHandler(defaultHandler);

		contextHandlerCollection = new ContextHandlerCollection();
		handlerCollection.addHandler(contextHandlerCollection);

		// Created here but not part of the chain until enableAccessLog adds it.
		requestLogHandler = new RequestLogHandler();
		requestLogHandler.setRequestLog(new WebRequestLog());

		enableWebServerLogger = false;
		port = DEFAULT_PORT;
		sslPort = DEFAULT_SECURE_PORT;

	}

	/**
	 * 加载一个外部的 war 文件
	 * 
	 * @param contextPath
	 *            war 对应的 http URL
	 * @param war
	 *            war 文件的路径
	 * 
	 * @throws Exception
	 */
	public void addWar(String contextPath, String war) throws Exception {
		// createContext replaces the webAppContext field. A second addWar or addResource call
		// leaves the earlier context mounted, but only the latest one gets the class loader, the
		// default servlet and the dump output.
		webAppContext = createContext(contextPath);
		webAppContext.setWar(war);

	}

	/**
	 * @return the enableWebServerLogger
	 */
	public boolean isEnableWebServerLogger() {
		return enableWebServerLogger;
	}

	/**
	 * @param enableWebServerLogger
	 *            the enableWebServerLogger to set
	 */
	public void setEnableWebServerLogger(boolean enableWebServerLogger) {
		this.enableWebServerLogger = enableWebServerLogger;
	}

	/**
	 * @return the defaultServletConfig
	 */
	public DefaultServletConfig getDefaultServletConfig() {
		return defaultServletConfig;
	}

	private WebAppContext createContext(String contextPath) {
		// The anonymous subclass makes the servlet context report SERVER_NAME as its server info.
		webAppContext = new WebAppContext() {
			Context c = new Context() {
				@Override
				public String getServerInfo() {
					return SERVER_NAME;
				}
			};

			@Override
			public Context getServletContext() {
				return c;
			}
		};
		webAppContext.setContextPath(contextPath);
		contextHandlerCollection.addHandler(webAppContext);
		// set up temp dir
		File workDir = new File(Container.get().getServerPath(), "work");
		FileUtil.deleteDirectory(workDir);

		if (!workDir.mkdir()) {
			logger.warn("can not create work dir:" + workDir.getAbsolutePath());
		} else {
			logger.info("set work dir to:" + workDir.getAbsolutePath());
			webAppContext.setTempDirectory(workDir);
		}

		// Session IDs issued for this context carry the container's server name as worker name.
		HashSessionIdManager hsim = new HashSessionIdManager();
		hsim.setWorkerName(Container.get().getServerName());
		webAppContext.getSessionHandler().getSessionManager().setIdManager(hsim);
		// The cast assumes the context's session manager is a HashSessionManager; any other type
		// throws ClassCastException here.
		sessionManager = (HashSessionManager) webAppContext.getSessionHandler()
				.getSessionManager();
		return webAppContext;
	}

	/**
	 * Renders the current DefaultServletConfig as servlet init parameters. For example,
	 * maxCacheSize 20000 becomes "20000" and gzip true becomes "true". The map is built anew on
	 * each call, so it always reflects the latest settings.
	 */
	private Map<String, String> getDefaultServletParameters() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("acceptRanges", defaultServletConfig.isAcceptRanges() + "");
		map.put("dirAllowed", defaultServletConfig.isDirAllowed() + "");
		map.put("maxCacheSize", defaultServletConfig.getMaxCacheSize() + "");
		map.put("maxCachedFileSize", defaultServletConfig.getMaxCachedFileSize() + "");
		map.put("maxCachedFiles", defaultServletConfig.getMaxCachedFiles() + "");
		map.put("useFileMappedBuffer", defaultServletConfig.isUseFileMappedBuffer() + "");
		map.put("welcomeServlets", defaultServletConfig.isWelcomeServlets() + "");
		map.put("gzip", defaultServletConfig.isGzip() + "");
		map.put("cacheControl", defaultServletConfig.getCacheControl());
		return map;
	}

	public void addResource(String contextPath, String resourceBase) {
		webAppContext = createContext(contextPath);
		webAppContext.setResourceBase(resourceBase);
	}

	/**
	 * @return the connector
	 */
	public SelectChannelConnector getConnector() {
		return connector;
	}

	public QueuedThreadPool getThreadPool() {
		return threadPool;
	}

	public DefaultHandler getDefaultHandler() {
		return defaultHandler;
	}

	@Override
	public void startUp() {

		try {
			// The access log joins the chain last, after the default handler and the contexts, and
			// before Jetty starts.
			enableAccessLog();
			// The Jetty log is swapped before server.start so that startup messages already go
			// through WebServerLogger.
			if (enableWebServerLogger) {
				Log.setLog(new WebServerLogger());
			}
			// The port is applied only here, so setPort after startUp does not change the running
			// connector.
			connector.setPort(port);
			server.setHandler(handlerCollection);
			server.start();
			// The context class loader is read after start, and the default servlet is mounted on
			// "/" with init order 0 only when a context was added beforehand.
			if (webAppContext != null) {
				Container.get().setAppClassLoader(webAppContext.getClassLoader());
				// 加载默认的 servlet
				ServletHolder defaultServlet = new ServletHolder(DefaultServlet.class);
				defaultServlet.setDisplayName("Default");
				defaultServlet.setInitParameters(getDefaultServletParameters());
				defaultServlet.setInitOrder(0);

				webAppContext.addServlet(defaultServlet, "/");
			}
			// register mbean
			WebServerMXBeanImpl mbean = new WebServerMXBeanImpl(this);
			Container.get().registerMBean(mbean, WebServerMXBean.class);
		} catch (Exception e) {
			// Every failure, including one after Jetty is already running, is logged as fatal and
			// not rethrown, so the caller sees a normal return.
			logger.fatal(e.getMessage(), e);
		}

	}

	@Override
	public void shutDown() {
		try {
			server.stop();
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
	}

	public void setAcceptQueueSize(int acceptQueueSize) {
		connector.setAcceptQueueSize(acceptQueueSize);
	}

	public void setAcceptors(int acceptors) {
		connector.setAcceptors(acceptors);
	}

	public void setHost(String host) {
		connector.setHost(host);
	}

	public void setLowResourcesMaxIdleTime(int lowResourcesMaxIdleTime) {
		connector.setLowResourcesMaxIdleTime(lowResourcesMaxIdleTime);
	}

	public void setMaxIdleTime(int maxIdleTime) {
		connector.setMaxIdleTime(maxIdleTime);
	}

	/**
	 * Only stored; startUp copies it to the connector.
	 */
	public void setPort(int port) {
		this.port = port;
	}

	public void setMaxIdleTimeMs(int maxIdleTimeMs) {
		threadPool.setMaxIdleTimeMs(maxIdleTimeMs);
	}

	public void setMaxQueued(int max) {
		threadPool.setMaxQueued(max);
	}

	public void setMaxThreads(int max) {
		threadPool.setMaxThreads(max);
	}

	public HashSessionManager getSessionManager() {
		return sessionManager;
	}

	/**
	 * @return the port
	 */
	public int getPort() {
		return port;
	}

	/**
	 * @return the sslPort
	 */
	public int getSslPort() {
		return sslPort;
	}

	/**
	 * @param sslPort
	 *            the sslPort to set
	 */
	public void setSslPort(int sslPort) {
		this.sslPort = sslPort;
	}

	public void setMinThreads(int min) {
		threadPool.setMinThreads(min);
	}

	/**
	 * Adds the request log handler to the end of the chain; disableAccessLog removes it again.
	 */
	public void enableAccessLog() {
		handlerCollection.addHandler(requestLogHandler);
	}

	public void disableAccessLog() {
		handlerCollection.removeHandler(requestLogHandler);
	}

	/**
	 * @return the webAppContext
	 */
	public WebAppContext getWebAppContext() {
		return webAppContext;
	}

	@Override
	public String dump() {
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		// Each line pads the name to 40 characters and the value to 60, left-aligned.
		String format = "%-40s : %-60s\n";
		pw.printf(format, "ServerName", SERVER_NAME);
		// Context details and servlet init parameters are printed only when addWar or addResource
		// has run.
		if (webAppContext != null) {
			pw.printf(format, "War", webAppContext.getWar());
			pw.printf(format, "ResourceBase", webAppContext.getResourceBase());
			pw.printf(format, "ContextPath", webAppContext.getContextPath());
			pw.printf(format, "ClassLoader", webAppContext.getClassLoader());
			pw.printf(format, "ClassPath", webAppContext.getClassPath());

			Enumeration<Servlet> servlets = webAppContext.getServletContext().getServlets();
			while (servlets.hasMoreElements()) {
				Servlet s = servlets.nextElement();
				ServletConfig config = s.getServletConfig();
				pw.printf(format, "Servlet-" + config.getServletName(), s.getClass().getName());
				Enumeration<String> names = config.getInitParameterNames();
				while (names.hasMoreElements()) {
					String name = names.nextElement();
					pw.printf(format, name, config.getInitParameter(name));
				}
			}
		}

		pw.printf(format, "MaxIdleTimeMs", threadPool.getMaxIdleTimeMs());
		pw.printf(format, "MaxStopTimeMs", threadPool.getMaxStopTimeMs());
		pw.printf(format, "MaxThreads", threadPool.getMaxThreads());
		pw.printf(format, "MinThreads", threadPool.getMinThreads());

		pw.printf(format, "Acceptors", connector.getAcceptors());
		pw.printf(format, "ConfidentialPort", connector.getConfidentialPort());
		pw.printf(format, "ConfidentialScheme", connector.getConfidentialScheme());
		pw.printf(format, "Host", connector.getHost());
		pw.printf(format, "IntegralPort", connector.getIntegralPort());
		pw.printf(format, "IntegralScheme", connector.getIntegralScheme());
		pw.printf(format, "Port", connector.getPort());
		pw.printf(format, "RequestBufferSize", connector.getRequestBufferSize());
		pw.printf(format, "SoLingerTime", connector.getSoLingerTime());
		pw.printf(format, "UseDirectBuffers", connector.getUseDirectBuffers());
		pw.printf(format, "ResolveNames", connector.getResolveNames());
		pw.printf(format, "ResponseBufferSize", connector.getResponseBufferSize());
		pw.printf(format, "ReuseAddress", connector.getReuseAddress());

		// These come from the current config, so they can differ from what the servlet received at
		// startUp if the config changed since.
		for (Map.Entry<String, String> e : getDefaultServletParameters().entrySet()) {
			pw.printf(format, "DefaultServlet-" + e.getKey(), e.getValue());
		}
		pw.flush();
		return sw.toString();
	}

	/**
	 * Starts with defaults only: port 8080 and no mounted context.
	 */
	public static void main(String[] args) {
		WebServer server = new WebServer();
		server.startUp();

	}

}
