/*
 * Pairs an RPCResponse with the IoSession it is written to. Both are null until their setters run.
 */
package com.mibenia.sharp.rpcserver.core;

import com.mibenia.sharp.rpcserver.RPCResponse;

import org.apache.mina.core.session.IoSession;

/**
 * 响应和它要写回的连接
 *
 */
public class RPCResponseSession {
	private IoSession session;
	private RPCResponse response;

	public IoSession getSession() {
		return session;
	}

	public void setSession(IoSession session) {
		this.session = session;
	}

	public RPCResponse getResponse() {
		return response;
	}

	public void setResponse(RPCResponse response) {
		this.response = response;
	}
}
