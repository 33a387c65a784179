package com.mibenia.sharp.rpcserver.client;

/**
 * Checked exception for connection failures. RPCClient.invoke throws it when the connection closes
 * before a response arrives.
 */
public class ConnectionException extends Exception {
	private static final long serialVersionUID = -3339196262187734113L;

	public ConnectionException(String msg) {
		super(msg);
	}

	public ConnectionException(String msg, Throwable e) {
		super(msg, e);
	}
}
