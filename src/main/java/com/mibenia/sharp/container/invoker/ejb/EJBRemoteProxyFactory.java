/*
 * Builds remote proxies for action interfaces and caches one synchronous and one asynchronous
 * proxy per interface. Each proxy kind shares a single handler across all interfaces, so a server
 * added through addServer becomes a target for every proxy, whether built before or after. The
 * asynchronous handler is started only when the first asynchronous proxy is built.
 */
package com.mibenia.sharp.container.invoker.ejb;

import com.mibenia.sharp.container.invoker.RemoteProxyFactory;
import com.mibenia.sharp.container.invoker.ServerInfo;

import java.util.List;

public class EJBRemoteProxyFactory extends RemoteProxyFactory {
	
	private RemoteInvocationHandler invocationHandler;
	private AsyncRemoteInvocationHandler asyncRemoteInvocationHandler;
	
	public EJBRemoteProxyFactory(){
		invocationHandler = new RemoteInvocationHandler();
		asyncRemoteInvocationHandler = new AsyncRemoteInvocationHandler();
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public <T> T create(Class<T> actionInterface) {
		// The first request for an interface builds and stores the proxy; later requests return
		// the cached one.
		if(!hasProxyObject(actionInterface)){
			Object proxy = createProxy(actionInterface,invocationHandler);
			addProxyObject(actionInterface, proxy);
		}
		return (T)getProxyObject(actionInterface);
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T> T createAsync(Class<T> actionInterface) {
		if(!hasAsyncProxyObject(actionInterface)){
			if(!asyncRemoteInvocationHandler.isStart()){
				asyncRemoteInvocationHandler.start();
			}
			Object proxy = createProxy(actionInterface,asyncRemoteInvocationHandler);
			addAsyncProxyObject(actionInterface,proxy);
		}
		return (T)getAsyncProxyObject(actionInterface);
	}

	@Override
	public void addServer(ServerInfo info) {
		invocationHandler.addServer(info);
		// Both handlers get their own node for the server, so each one runs its own availability
		// checker thread.
		asyncRemoteInvocationHandler.addServer(info);
	}
	
	@Override
	public List<ServerInfo> getServers() {
		return null;
	}
	
	public void setMaxAsyncQueueSize(int size){
		asyncRemoteInvocationHandler.setMaxQueueSize(size);
	}
}
