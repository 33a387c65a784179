/*
 * Adapts Jetty's logger interface onto the container logger, so Jetty output goes to the same log
 * as the rest of the server; WebServer installs it when its logger switch is on. getLogger hands
 * back this one instance for every name, and the debug state follows the container logger.
 */
package com.mibenia.sharp.webserver;

import com.mibenia.sharp.container.log.LoggerFactory;

import org.eclipse.jetty.util.log.Logger;

public class WebServerLogger implements Logger {
	private static com.mibenia.sharp.container.log.Logger logger = LoggerFactory
			.get(WebServerLogger.class);

	@Override
	public void debug(Throwable throwable) {
		logger.debug(throwable.getMessage(), throwable);
	}

	@Override
	public void debug(String message, Object... args) {
		// Arguments are not substituted into placeholders. Each one is appended with a trailing
		// comma after a period, so debug("x {}", 1, 2) logs "x {}.1,2,".
		StringBuilder sb = new StringBuilder();
		for (Object obj : args) {
			sb.append(obj + ",");
		}
		logger.debug(message + "." + sb.toString());
	}

	@Override
	public void debug(String message, Throwable throwable) {
		logger.debug(message, throwable);
	}

	@Override
	public Logger getLogger(String name) {
		return this;
	}

	@Override
	public String getName() {
		return "WebServerLogger";
	}

	@Override
	public void info(Throwable throwable) {
		logger.info(throwable.getMessage(), throwable);
	}

	@Override
	public void info(String message, Object... args) {
		StringBuilder sb = new StringBuilder();
		for (Object obj : args) {
			sb.append(obj + ",");
		}
		logger.info(message + "." + sb.toString());
	}

	@Override
	public void info(String message, Throwable throwable) {
		logger.info(message, throwable);
	}

	@Override
	public boolean isDebugEnabled() {
		return logger.isDebugEnabled();
	}

	/**
	 * Does nothing; the container logger's own level decides.
	 */
	@Override
	public void setDebugEnabled(boolean enabled) {

	}

	@Override
	public void warn(Throwable throwable) {
		logger.warn(throwable.getMessage(), throwable);

	}

	@Override
	public void warn(String message, Object... args) {
		StringBuilder sb = new StringBuilder();
		for (Object obj : args) {
			sb.append(obj + ",");
		}
		logger.warn(message + "." + sb.toString());
	}

	@Override
	public void warn(String message, Throwable throwable) {
		logger.warn(message, throwable);
	}

	@Override
	public void ignore(Throwable throwable) {
		// Ignored throwables are still logged, at warn level.
		logger.warn(throwable.getMessage(), throwable);
	}

}
