/*
 * Checked exception for shell commands; both constructors keep the cause, and one also takes a
 * message.
 */
package com.mibenia.sharp.console.shell;

public class CommandException extends Exception {

	private static final long serialVersionUID = 1L;

	public CommandException(Throwable cause) {
		super(cause);
	}

	public CommandException(String message, Throwable cause) {
		super(message, cause);
	}
}
