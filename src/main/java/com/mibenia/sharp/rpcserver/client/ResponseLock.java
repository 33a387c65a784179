/*
 * Pairs a numeric sessionId with the RPCResponse filled in for it. response stays null until
 * setResponse is called, and neither field has synchronization of its own.
 */
package com.mibenia.sharp.rpcserver.client;

import com.mibenia.sharp.rpcserver.RPCResponse;

/**
 * 同步请求等待响应用的锁
 *
 */
public class ResponseLock {
	private long sessionId;
	private RPCResponse response;

	public long getSessionId() {
		return sessionId;
	}

	public void setSessionId(long sessionId) {
		this.sessionId = sessionId;
	}

	public RPCResponse getResponse() {
		return response;
	}

	public void setResponse(RPCResponse response) {
		this.response = response;
	}
}
