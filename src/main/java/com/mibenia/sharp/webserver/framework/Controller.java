/*
 * Hooks run around each handler call: before first, error on failure, after always.
 */
package com.mibenia.sharp.webserver.framework;

public interface Controller {

	void before(Context c);
	
	void after(Context c);
	
	void error(Context c);
	
}
