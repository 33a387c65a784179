/*
 * Implements the management interface by passing each call to the wrapped RPCServer. Queue and
 * pool figures come from its request dispatcher, response figures from its response queue, and
 * client details from its session list. Nothing is cached beyond the server reference, so every
 * value is read at the moment it is asked for.
 */
package com.mibenia.sharp.rpcserver.mbean;

import com.mibenia.sharp.rpcserver.RPCServer;
import com.mibenia.sharp.rpcserver.core.RPCSession;

import java.util.ArrayList;
import java.util.List;

public class RPCServerMXBeanImpl implements RPCServerMXBean {

	/**
	 * Every method reads through this reference, so a null server makes each call throw
	 * NullPointerException.
	 */
	private RPCServer server;
	
	public RPCServerMXBeanImpl(RPCServer server) {
		this.server = server;
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public int getRequestQueueSize() {
		return this.server.getRequestDispatcher().getRequestQueueSize();
	}

	@SuppressWarnings("deprecation")
	@Override
	public int getResponseQueueSize() {
		return this.server.getResponseQueue().size(); 
	}

	@Override
	public int getMaxRequestQueueSize() {
		return this.server.getRequestDispatcher().getMaxRequestQueueSize();
	}

	@Override
	public int getCorePoolSize() {
		return this.server.getRequestDispatcher().getCorePoolSize();
	}

	@Override
	public int getMaxPoolSize() {
		return this.server.getRequestDispatcher().getMaxPoolSize();
	}

	@Override
	public int getPort() {
		return this.server.getPort();
	}

	@Override
	public void clearRequestQueue() {
		this.server.getRequestDispatcher().clearRequestQueue();
	}

	@SuppressWarnings("deprecation")
	@Override
	public void clearResponseQueue() {
		this.server.getResponseQueue().clear();
	}

	@Override
	public List<RPCClientInfo> getClients() {
		@SuppressWarnings("deprecation")
		List<RPCSession> sessionList = this.server.getSessions();
		ArrayList<RPCClientInfo> resultSessionList = new ArrayList<RPCClientInfo>();
		// Builds one new RPCClientInfo per session, so callers get plain value objects rather than
		// live sessions; no sessions yields an empty list.
		for(RPCSession session: sessionList){
			RPCClientInfo sessionInfo = new RPCClientInfo();
			sessionInfo.setSessionId(session.getId());
			sessionInfo.setRemoteAddr(session.getRemoteAddr());
			sessionInfo.setRemoteHost(session.getRemoteHost());
			sessionInfo.setRemotePort(session.getRemotePort());
			sessionInfo.setReceivePackageCount(session.getReveicePackageCount());
			sessionInfo.setSentPackageCount(session.getSentPackageCount());
			sessionInfo.setExceptionCount(session.getExceptionCount());
			sessionInfo.setCreateDate(session.getCreateDate());
			resultSessionList.add(sessionInfo);
		}
		return resultSessionList;
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public long getDroppedRequestCount(){
		// The interface's dropped count is the dispatcher's rejected-request count.
		return this.server.getRequestDispatcher().getRejectedRequestCount();
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public long getRequestCount(){
		return this.server.getRequestDispatcher().getTotalRequestCount();
	}

	@Override
	public long getResponseCount() {
		// Unlike the request figures, this count comes from the response queue rather than the
		// dispatcher.
		return this.server.getResponseQueue().getResponseCount();
	}
}
