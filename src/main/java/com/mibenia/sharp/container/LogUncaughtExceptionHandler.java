/*
 * Logs a thread's uncaught exception at error level with the thread's name. The handler keeps no
 * state, so the one LOG_HANDLER instance can be set on any number of threads.
 */
package com.mibenia.sharp.container;

import com.mibenia.sharp.container.log.Logger;
import com.mibenia.sharp.container.log.LoggerFactory;

/**
 * 把线程未捕获的异常写入日志
 *
 */
public class LogUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {
    private static Logger logger = LoggerFactory.get(LogUncaughtExceptionHandler.class);

    public static final LogUncaughtExceptionHandler LOG_HANDLER = new LogUncaughtExceptionHandler();

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        logger.error("uncaught exception in thread:" + t.getName(), e);
    }
}
