/*
 * Runs a piece of work against a JNDI naming context.
 */
package com.mibenia.sharp.container.res;

import javax.naming.Context;

public interface JNDICallback {
	public Object doInContext(Context ctx) throws Throwable;
}
