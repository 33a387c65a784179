/*
 * Describes one remote server: cluster and name, host and port, the principal and credentials for
 * its RPC client, and the client created for it. RPCRemoteProxyFactory.addServer builds that
 * client from the host, port, principal and credentials and stores it here.
 */
package com.mibenia.sharp.container.invoker;

import com.mibenia.sharp.rpcserver.client.RPCClient;

/**
 * 远程服务器信息,由rc脚本设置
 * 
 */
public class ServerInfo {
	private String name;
	private String cluster;
	private String host;
	private int port;
	private String principal;
	private String credentials;
	private RPCClient invokerNode;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCluster() {
		return cluster;
	}

	public void setCluster(String cluster) {
		this.cluster = cluster;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	/**
	 * RPCServer的APIKey
	 */
	public String getPrincipal() {
		return principal;
	}

	public void setPrincipal(String principal) {
		this.principal = principal;
	}

	public String getCredentials() {
		return credentials;
	}

	public void setCredentials(String credentials) {
		this.credentials = credentials;
	}

	/**
	 * 全名:cluster.name
	 */
	public String getFullName() {
		// E.g. cluster "c1" and name "s1" give "c1.s1"; a null part appears as "null".
		return cluster + "." + name;
	}

	public RPCClient getInvokerNode() {
		return invokerNode;
	}

	public void setInvokerNode(RPCClient invokerNode) {
		this.invokerNode = invokerNode;
	}

	@Override
	public String toString() {
		// Credentials are left out of this text.
		return "ServerInfo [" + getFullName() + "/" + host + ":" + port + "]";
	}
}
