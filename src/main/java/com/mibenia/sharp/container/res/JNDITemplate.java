/*
 * Runs JNDI work against a fresh InitialContext built from the environment properties. execute
 * opens the context, hands it to a callback and closes it afterwards, and lookup is a single-name
 * lookup built on that same path.
 */
package com.mibenia.sharp.container.res;

import java.util.Properties;

import javax.naming.Context;
import javax.naming.InitialContext;

/**
 * JNDI模板,每次操作打开并关闭InitialContext
 */
public class JNDITemplate {
	private Properties environment = new Properties();

	public Properties getEnvironment() {
		return environment;
	}

	public void setEnvironment(Properties environment) {
		this.environment = environment;
	}

	public Object execute(JNDICallback callback) throws Throwable {
		// A new context is made on every call, so changes to environment take effect on the next
		// call; the finally closes it even when the callback throws, so the callback must not keep
		// ctx.
		Context ctx = new InitialContext(environment);
		try {
			return callback.doInContext(ctx);
		} finally {
			ctx.close();
		}
	}

	public Object lookup(final String name) throws Throwable {
		return execute(new JNDICallback() {
			@Override
			public Object doInContext(Context ctx) throws Throwable {
				return ctx.lookup(name);
			}
		});
	}
}
