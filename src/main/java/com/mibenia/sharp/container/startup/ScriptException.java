/*
 * Checked exception for script failures that always carries both a message and a cause.
 */
package com.mibenia.sharp.container.startup;

public class ScriptException extends Exception {
	private static final long serialVersionUID = -2459262460658839137L;

	public ScriptException( String msg, Throwable e ) {
		super( msg, e );
	}
}
