/*
 * Management interface that exposes an RPC server's queue sizes, pool limits, port and request and
 * response counters, plus operations to clear both queues and list connected clients.
 */
package com.mibenia.sharp.rpcserver.mbean;

import java.util.List;

public interface RPCServerMXBean {
	
	public int getRequestQueueSize();
	public int getResponseQueueSize();
	public int getMaxRequestQueueSize();
	public int getCorePoolSize();
	public int getMaxPoolSize();
	public int getPort();
	
	public long getDroppedRequestCount();
	public long getRequestCount();
	public long getResponseCount();
	
	public void clearRequestQueue();
	public void clearResponseQueue();
	public List<RPCClientInfo> getClients();
	
}
