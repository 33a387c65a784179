/*
 * Checked exception raised when an application folder, jar or lib directory cannot be found or
 * read.
 */
package com.mibenia.sharp.container.biz;

public class AppImageException extends Exception {
	private static final long serialVersionUID = 229084464194752283L;

	public AppImageException() {
		super();
	}

	public AppImageException(String msg) {
		super(msg);
	}

	public AppImageException(String msg, Throwable e) {
		super(msg, e);
	}

	public AppImageException(Throwable e) {
		super(e);
	}
}
