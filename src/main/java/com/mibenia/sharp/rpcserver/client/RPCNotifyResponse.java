/*
 * Pairs the receiving client with a pushed response and its session, so NotifyThread can later
 * call that client's response handler.
 */
package com.mibenia.sharp.rpcserver.client;

import com.mibenia.sharp.rpcserver.core.RPCResponseSession;

/**
 * 对client push信息的封装类
 *
 */
public class RPCNotifyResponse {
	private RPCClient client;
	private RPCResponseSession responseSession;
	
	public RPCClient getClient() {
		return client;
	}
	
	public void setClient(RPCClient client) {
		this.client = client;
	}
	
	public RPCResponseSession getResponseSession() {
		return responseSession;
	}
	
	public void setResponseSession(RPCResponseSession responseSession) {
		this.responseSession = responseSession;
	}
	

}
