/*
 * Adds server registration to the proxy factory base; EJBRemoteProxyFactory sends proxied calls to
 * the servers added here.
 */
package com.mibenia.sharp.container.invoker;

import java.util.List;

/**
 *远程代理类工厂基类
 *
 *
 */
public abstract class RemoteProxyFactory extends AbstractProxyFactory {
	public abstract void addServer(ServerInfo server); 
	public abstract List<ServerInfo> getServers();
}
