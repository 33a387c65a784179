package com.mibenia.sharp.gameserver.io.msg;

/**
 * Checked exception whose only constructor takes a message and an underlying cause.
 */
public class MessageException extends Exception {
	private static final long serialVersionUID = 6094738126310297854L;

	public MessageException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
