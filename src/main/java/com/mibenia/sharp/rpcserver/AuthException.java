/*
 * Unchecked exception that carries only a message.
 */
package com.mibenia.sharp.rpcserver;

public class AuthException extends RuntimeException {

	private static final long serialVersionUID = -5919281276222215382L;

	public AuthException(String msg) {
		super(msg);
	}

}
