/*
 * Keeps an RPCRequest together with the IoSession it belongs to, plus millisecond dispatch and end
 * times.
 */
package com.mibenia.sharp.rpcserver.core;

import com.mibenia.sharp.rpcserver.RPCRequest;

import org.apache.mina.core.session.IoSession;

/**
 * 请求和它所在的连接
 *
 */
public class RPCRequestSession {
	private IoSession session;
	private RPCRequest request;
	/**
	 * Both times are 0 until set. The no-argument constructor also leaves session and request
	 * null.
	 */
	private long dispatchTime;
	private long endTime;

	public RPCRequestSession() {
	}

	public RPCRequestSession(IoSession session, RPCRequest request) {
		this.session = session;
		this.request = request;
	}

	public IoSession getSession() {
		return session;
	}

	public void setSession(IoSession session) {
		this.session = session;
	}

	public RPCRequest getRequest() {
		return request;
	}

	public void setRequest(RPCRequest request) {
		this.request = request;
	}

	public long getDispatchTime() {
		return dispatchTime;
	}

	public void setDispatchTime(long dispatchTime) {
		this.dispatchTime = dispatchTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	@Override
	public String toString() {
		// Uses the request's own toString, which omits credentials and argument values.
		return "RPCRequestSession [session=" + session + ", request=" + request + "]";
	}
}
