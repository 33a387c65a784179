/*
 * Runs the RPC server inside the container. start builds a dispatcher, a response thread and a
 * network connector around one shared response queue and the API key store, then registers a
 * management bean and a notification channel. Pool sizes, queue size and port must be set before
 * start, because start reads them only once; a zero value keeps the dispatcher's or connector's
 * defaults. stop tears down whatever was created, and startUp and shutDown adapt both methods to
 * the container's Server lifecycle.
 */
package com.mibenia.sharp.rpcserver;

import com.mibenia.sharp.container.Container;
import com.mibenia.sharp.container.biz.Server;
import com.mibenia.sharp.container.log.Logger;
import com.mibenia.sharp.container.log.LoggerFactory;
import com.mibenia.sharp.rpcserver.connector.ServerConnector;
import com.mibenia.sharp.rpcserver.core.ActionFactoryInvokeManager;
import com.mibenia.sharp.rpcserver.core.InvokeManager;
import com.mibenia.sharp.rpcserver.core.RPCRequestDispatcher;
import com.mibenia.sharp.rpcserver.core.RPCSession;
import com.mibenia.sharp.rpcserver.core.ResponseQueue;
import com.mibenia.sharp.rpcserver.core.ResponseThread;
import com.mibenia.sharp.rpcserver.mbean.RPCServerMXBean;
import com.mibenia.sharp.rpcserver.mbean.RPCServerMXBeanImpl;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

public class RPCServer extends Server {
	private static Logger logger = LoggerFactory.get(RPCServer.class);

	private ServerConnector connector;

	/**
	 * Created in the constructor so the dispatcher and connector built in start share one
	 * instance, and getResponseQueue works even before start.
	 */
	private ResponseQueue responseQueue;

	private RPCRequestDispatcher requestDispatcher;

	private ResponseThread responseThread;

	private InvokeManager invokeManager;

	/**
	 * Zero means unset: start passes only positive values to the dispatcher, and the same holds
	 * for maxPoolSize and maxRequestQueueSize.
	 */
	private int corePoolSize = 0;

	private int maxPoolSize = 0;

	private int maxRequestQueueSize = 0;

	private ClassLoader classLoader;

	private APIKeyStore apiKeyStore;
	
	private RPCServerMXBeanImpl rpcServerMXBean;

	private int port = 0;
	
	public RPCServer() {
		responseQueue = new ResponseQueue();
		rpcServerMXBean = new RPCServerMXBeanImpl(this);
		apiKeyStore = new APIKeyStore();
	}

	public void start() throws IOException {
		// The container's application class loader wins and the thread context loader is the
		// fallback; the chosen loader is also handed to the connector below.
		if (Container.get().getAppClassLoader() != null) {
			setClassLoader(Container.get().getAppClassLoader());
		} else {
			setClassLoader(Thread.currentThread().getContextClassLoader());
		}
		
		setInvokeManager(new ActionFactoryInvokeManager(Container.get().getActionFactory()));

		requestDispatcher = new RPCRequestDispatcher(responseQueue,invokeManager ,apiKeyStore);
		if (this.corePoolSize > 0) {
			requestDispatcher.setCorePoolSize(this.corePoolSize);
		}
		if (this.maxPoolSize > 0) {
			requestDispatcher.setMaxPoolSize(this.maxPoolSize);
		}
		
		if (this.maxRequestQueueSize > 0){
			requestDispatcher.setMaxRequestQueueSize(this.maxRequestQueueSize);
		}
		
		// The dispatcher and the response thread are both running before the connector is started.
		requestDispatcher.start();

		responseThread = new ResponseThread(responseQueue);
		responseThread.start();

		// A port of 0 means unset, so the connector constructor without a port is used and its own
		// default applies.
		if (port != 0)
			connector = new ServerConnector(classLoader ,requestDispatcher, responseQueue, port);
		else
			connector = new ServerConnector(classLoader,requestDispatcher, responseQueue);

		connector.start();
		Container.get().registerMBean(rpcServerMXBean, RPCServerMXBean.class);
		
		//使用rpc push机制,广播消息给所有client
		Container.get().setNotificationChannel(new RPCNotificationChannel(this));
	}

	public APIKeyStore getApiKeyStore() {
		return apiKeyStore;
	}

	/**
	 * Each part is null-checked so stop also works after a start that failed partway, which is how
	 * startUp uses it on IOException.
	 */
	public void stop() {
		if (responseThread != null)
			responseThread.stopThread();
		if (connector != null)
			connector.stop();
		if (requestDispatcher != null)
			requestDispatcher.stop();
	}

	public int getPort() {
		return port;
	}

	public InvokeManager getInvokeManager() {
		return invokeManager;
	}

	public void setInvokeManager(InvokeManager invokeManager) {
		this.invokeManager = invokeManager;
	}


	public ClassLoader getClassLoader() {
		return classLoader;
	}

	public void setClassLoader(ClassLoader classLoader) {
		this.classLoader = classLoader;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public int getMaxRequestQueueSize() {
		return maxRequestQueueSize;
	}

	public void setMaxRequestQueueSize(int maxRequestQueueSize) {
		this.maxRequestQueueSize = maxRequestQueueSize;
	}
	
	/**
	 * Delegates to the connector, so it needs a completed start; before that the connector field
	 * is null.
	 */
	public void broadcastMessage(Object obj){
		connector.broadcastMessage(obj);
	}

	public void broadcastMessage(Object obj, String[] destPrefix){
		connector.broadcastMessage(obj, destPrefix);
	}

	public ResponseQueue getResponseQueue() {
		return responseQueue;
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
	
	/**
	 * Returns a new list, so callers can iterate or modify it without touching the connector's
	 * collection.
	 */
	public List<RPCSession> getSessions(){
		return new ArrayList<RPCSession>(connector.getSessions());
	}

	@Override
	public void startUp() {
		try {
			start();
		} catch (IOException e) {
			stop();
			throw new IllegalStateException(e.getMessage(), e);
		}

	}

	public RPCRequestDispatcher getRequestDispatcher() {
		return requestDispatcher;
	}

	@Override
	public void shutDown() {
		stop();

	}
	
	@Override
	public String dump() {
		StringWriter sw = new StringWriter() ; 
		PrintWriter pw = new PrintWriter(sw);
		
		// Each label is left-aligned in 40 columns and each value in 60. For example, the port
		// line is "Port" padded to 40 characters, then " : ", then the port number.
		String format = "%-40s : %-60s\n"  ;
		pw.printf(format, "CorePoolSize",corePoolSize);
		pw.printf(format, "MaxPoolSize",maxPoolSize);
		pw.printf(format, "MaxRequestQueueSize",maxRequestQueueSize);
		pw.printf(format, "Port",port);
		pw.printf(format, "ClassLoader",classLoader);
		
		pw.flush();
		
		return sw.toString() ;
	}
}
