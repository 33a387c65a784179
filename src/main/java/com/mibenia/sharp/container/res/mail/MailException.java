/*
 * Checked exception for mail failures, made from a message alone or a message with its cause.
 */
package com.mibenia.sharp.container.res.mail;

public class MailException extends Exception {

	private static final long serialVersionUID = 4961350318208512093L;

	public MailException(String msg) {
		super(msg);
	}

	public MailException(String msg, Throwable cause) {
		super(msg, cause);
	}

}
