/*
 * Result of one remote call, matched to its request by id. RPCClient.invoke throws exception when
 * it is set and otherwise returns returnObject.
 */
package com.mibenia.sharp.rpcserver;

import java.io.Serializable;

/**
 * RPC响应,id为-1时是服务器推送的通知
 *
 */
public class RPCResponse implements Serializable {
	private static final long serialVersionUID = -2324838591394584386L;

	private long id;
	private Object returnObject;
	private Throwable exception;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public Object getReturnObject() {
		return returnObject;
	}

	public void setReturnObject(Object returnObject) {
		this.returnObject = returnObject;
	}

	public Throwable getException() {
		return exception;
	}

	public void setException(Throwable exception) {
		this.exception = exception;
	}

	@Override
	public String toString() {
		// returnObject is left out, so a large result is not written into logs.
		return "RPCResponse [id=" + id + ", exception=" + exception + "]";
	}
}
