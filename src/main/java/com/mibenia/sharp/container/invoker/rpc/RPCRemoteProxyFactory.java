/*
 * Builds proxies whose calls go over RPC clients to the servers of one cluster, picking a server
 * for each call. addServer creates and connects an RPCClient for each server and keeps it in the
 * ServerInfo. getClient, called by both handlers, walks the list round-robin from a shared counter
 * and returns the first connected client, reconnecting when none is connected. Responses that are
 * Notification objects go to the factory's notification listener.
 */
package com.mibenia.sharp.container.invoker.rpc;

import com.mibenia.sharp.container.Container;
import com.mibenia.sharp.container.invoker.AsyncInvocationHandler;
import com.mibenia.sharp.container.invoker.Invocation;
import com.mibenia.sharp.container.invoker.LogInvocationHandler;
import com.mibenia.sharp.container.invoker.NoAvaiableNodeException;
import com.mibenia.sharp.container.invoker.RemoteProxyFactory;
import com.mibenia.sharp.container.invoker.ServerInfo;
import com.mibenia.sharp.container.log.Logger;
import com.mibenia.sharp.container.log.LoggerFactory;
import com.mibenia.sharp.container.notif.Notification;
import com.mibenia.sharp.rpcserver.client.RPCClient;
import com.mibenia.sharp.rpcserver.client.ResponseHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 一个cluster的RPC远程代理工厂,调用在cluster的服务器之间轮询
 *
 */
public class RPCRemoteProxyFactory extends RemoteProxyFactory {
	private static Logger logger = LoggerFactory.get(RPCRemoteProxyFactory.class);

	private List<ServerInfo> servers = new CopyOnWriteArrayList<ServerInfo>();
	private AtomicInteger invokeCount = new AtomicInteger();
	private LogInvocationHandler invocationHandler;
	private AsyncInvocationHandler asyncInvocationHandler;

	public RPCRemoteProxyFactory() {
		invocationHandler = new LogInvocationHandler() {
			@Override
			protected Object invoke(Invocation ip) throws Throwable {
				// Goes through LogInvocationHandler's hooks, and a client is chosen again for
				// every call.
				return getClient().invoke(ip);
			}
		};
		asyncInvocationHandler = new AsyncInvocationHandler() {
			@Override
			protected Object invokeAsync(Invocation ip) throws Throwable {
				// The proxy call gets null; no server result is used here.
				getClient().invokeAsync(ip);
				return null;
			}
		};
		// A limit of zero or less leaves the async handler's own queue size in place.
		if (Container.get().getMaxAsyncRemoteQueueSize() > 0) {
			asyncInvocationHandler.setMaxQueueSize(Container.get().getMaxAsyncRemoteQueueSize());
		}
	}

	@Override
	public <T> T create(Class<T> actionInterface) {
		return getOrCreate(actionInterface, invocationHandler);
	}

	@Override
	public <T> T createAsync(Class<T> actionInterface) {
		return getOrCreateAsync(actionInterface, asyncInvocationHandler);
	}

	@Override
	public void addServer(ServerInfo info) {
		ClassLoader cl = Container.get().getAppClassLoader();
		// The app class loader is passed to the client, or the thread's context loader when none
		// is set.
		RPCClient client = new RPCClient(info.getHost(), info.getPort(), cl != null ? cl : Thread.currentThread().getContextClassLoader());
		client.setAPIKey(info.getPrincipal(), info.getCredentials());
		client.setResponseHandler(new ResponseHandler() {
			@Override
			public void receiveResponse(Object returnObject) {
				// Only Notification responses reach the listener, and only when one has been set;
				// other responses are ignored here.
				if (notificationListener != null && returnObject instanceof Notification) {
					notificationListener.onNotification((Notification) returnObject);
				}
			}
		});
		// A failed connect is only logged; the server is still added, so getClient can reconnect
		// it later.
		try {
			client.connect();
		} catch (Exception e) {
			logger.warn("server:" + info + " unavailable." + e.getMessage());
		}
		info.setInvokerNode(client);
		servers.add(info);
	}

	@Override
	public List<ServerInfo> getServers() {
		return new ArrayList<ServerInfo>(servers);
	}

	/**
	 * 轮询选择一个已连接的服务器,都未连接时尝试重连
	 */
	private RPCClient getClient() {
		int size = servers.size();
		// The counter is shared by all calls, so successive calls start at successive servers.
		int next = invokeCount.getAndIncrement();
		for (int i = 0; i < size; i++) {
			// After the counter wraps past Integer.MAX_VALUE it is negative, and abs keeps the
			// index in range; e.g. next -5, size 3: -5 % 3 = -2, index 2.
			RPCClient client = servers.get(Math.abs((next + i) % size)).getInvokerNode();
			if (client.isConnected()) {
				return client;
			}
		}
		// With no client connected, servers are retried in list order and the first that connects
		// is used.
		for (ServerInfo info : servers) {
			try {
				info.getInvokerNode().connect();
				return info.getInvokerNode();
			} catch (Exception e) {
				logger.warn("server:" + info + " unavailable." + e.getMessage());
			}
		}
		// Also reached for an empty server list, since both loops then do nothing.
		throw new NoAvaiableNodeException("no avaiable node.");
	}
}
