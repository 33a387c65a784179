/*
 * Checked exception for RPC errors, with an optional cause passed through to Exception.
 */
package com.mibenia.sharp.rpcserver.core;

public class RPCException extends Exception {
	private static final long serialVersionUID = 7985127180290954112L;

	public RPCException(String msg) {
		super(msg);
	}
	public RPCException(String msg, Throwable e) {
		super(msg,e);
	}

}
