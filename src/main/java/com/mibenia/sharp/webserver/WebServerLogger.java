package com.mibenia.sharp.webserver;

import com.mibenia.sharp.container.log.LoggerFactory;

import org.eclipse.jetty.util.log.Logger;

public class WebServerLogger implements Logger {
	private static com.mibenia.sharp.container.log.Logger logger = LoggerFactory
			.get(WebServerLogger.class);

	@Override
	public void debug(Throwable arg0) {
		logger.debug(arg0.getMessage(), arg0);
	}

	@Override
	public void debug(String arg0, Object... arg1) {
		StringBuilder sb = new StringBuilder();
		for (Object obj : arg1) {
			sb.append(obj + ",");
		}
		logger.debug(arg0 + "." + sb.toString());
	}

	@Override
	public void debug(String arg0, Throwable arg1) {
		logger.debug(arg0, arg1);
	}

	@Override
	public Logger getLogger(String arg0) {
		return this;
	}

	@Override
	public String getName() {
		return "WebServerLogger";
	}

	@Override
	public void info(Throwable arg0) {
		logger.info(arg0.getMessage(), arg0);
	}

	@Override
	public void info(String arg0, Object... arg1) {
		StringBuilder sb = new StringBuilder();
		for (Object obj : arg1) {
			sb.append(obj + ",");
		}
		logger.info(arg0 + "." + sb.toString());
	}

	@Override
	public void info(String arg0, Throwable arg1) {
		logger.info(arg0, arg1);
	}

	@Override
	public boolean isDebugEnabled() {
		return logger.isDebugEnabled();
	}

	@Override
	public void setDebugEnabled(boolean arg0) {

	}

	@Override
	public void warn(Throwable arg0) {
		logger.warn(arg0.getMessage(), arg0);

	}

	@Override
	public void warn(String arg0, Object... arg1) {
		StringBuilder sb = new StringBuilder();
		for (Object obj : arg1) {
			sb.append(obj + ",");
		}
		logger.warn(arg0 + "." + sb.toString());
	}

	@Override
	public void warn(String arg0, Throwable arg1) {
		logger.warn(arg0, arg1);
	}

	@Override
	public void ignore(Throwable arg0) {
		logger.warn(arg0.getMessage(), arg0);
	}

}
