/*
 * Mail error raised when the mail library rejects an address while a message is being built.
 */
package com.mibenia.sharp.container.res.mail;

public class MailAddressException extends MailException {
	
	private static final long serialVersionUID = -7574311907494324745L;

	public MailAddressException(String msg, Throwable cause) {
		super(msg, cause);
	}

}
