/*
 * Wraps log4j. It sets up a console appender when none is configured and caches one Logger wrapper
 * per class name. Static methods control levels, a daily file, colored console output, the nested
 * diagnostic context and a last-error string. get fills the cache, so setLevel(name, level) and
 * getLoggers see only loggers obtained through get. Level and appender changes go to the log4j
 * root logger and so reach every logger that inherits from it.
 */
package com.mibenia.sharp.container.log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.DailyRollingFileAppender;
import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.apache.log4j.NDC;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.spi.LoggingEvent;

/**
 * 日志工厂,包装log4j
 *
 */
public class LoggerFactory {
    /**
     * Date, level, thread, short logger name, NDC and message.
     */
    private static final String PATTERN = "%d{yyyy-MM-dd HH:mm:ss.SSS} %-5p [%t] %c{1} %x - %m%n";
    private static final String CONSOLE = "console";

    private static Map<String, Logger> loggerMap = new ConcurrentHashMap<String, Logger>();
    private static volatile String lastError;

    static {
        org.apache.log4j.Logger root = LogManager.getRootLogger();
        // Runs once on class load; an existing configuration with any root appender is left as is,
        // and enableColorOutput then acts only if that configuration has an appender named
        // console.
        if (!root.getAllAppenders().hasMoreElements()) {
            ConsoleAppender appender = new ConsoleAppender(new PatternLayout(PATTERN));
            appender.setName(CONSOLE);
            root.addAppender(appender);
            root.setLevel(Level.INFO);
        }
    }

    private LoggerFactory() {
    }

    /**
     * 获取日志
     *
     * @param clazz Class
     * @return Logger
     */
    public static Logger get(Class<?> clazz) {
        // Keyed by the full class name, which is also the name setLevel(loggerName, level)
        // expects.
        Logger logger = loggerMap.get(clazz.getName());
        if (logger == null) {
            logger = new Logger(org.apache.log4j.Logger.getLogger(clazz));
            loggerMap.put(clazz.getName(), logger);
        }
        return logger;
    }

    /**
     * 压入NDC
     */
    public static void push(String ndc) {
        // NDC is per thread: each push needs a matching pop on the same thread, and the pushed
        // value appears at %x in the pattern.
        NDC.push(ndc);
    }

    /**
     * 弹出NDC
     */
    public static void pop() {
        NDC.pop();
    }

    public static List<Logger> getLoggers() {
        return new ArrayList<Logger>(loggerMap.values());
    }

    /**
     * 根日志级别
     */
    public static String getLevel() {
        return LogManager.getRootLogger().getLevel().toString();
    }

    public static void setLevel(String level) {
        // log4j's toLevel gives DEBUG for an unrecognized name.
        LogManager.getRootLogger().setLevel(Level.toLevel(level));
    }

    /**
     * 设置某个日志的级别
     *
     * @return 日志不存在时为false
     */
    public static boolean setLevel(String loggerName, String level) {
        // Only loggers created through get are found here.
        Logger logger = loggerMap.get(loggerName);
        if (logger == null) {
            return false;
        }
        logger.setLevel(Level.toLevel(level));
        return true;
    }

    /**
     * 输出日志到文件,按天滚动
     */
    public static void setFile(String path) {
        try {
            // Each call adds another appender. The current file rolls over each day, and the old
            // one is renamed with a '.yyyy-MM-dd' suffix.
            LogManager.getRootLogger().addAppender(new DailyRollingFileAppender(new PatternLayout(PATTERN), path, "'.'yyyy-MM-dd"));
        } catch (IOException e) {
            // The IOException is wrapped as an unchecked exception.
            throw new IllegalArgumentException("can not open log file:" + path, e);
        }
    }

    /**
     * 控制台按级别输出颜色
     */
    public static void enableColorOutput() {
        org.apache.log4j.Appender appender = LogManager.getRootLogger().getAppender(CONSOLE);
        if (appender != null) {
            appender.setLayout(new PatternLayout(PATTERN) {
                @Override
                public String format(LoggingEvent event) {
                    String color;
                    // The level picks an escape code placed before the formatted line, and a reset
                    // code follows the line. FATAL and ERROR share one code, and levels below INFO
                    // use the default one.
                    switch (event.getLevel().toInt()) {
                    case Level.FATAL_INT:
                    case Level.ERROR_INT:
                        color = "\u001b[31m";
                        break;
                    case Level.WARN_INT:
                        color = "\u001b[33m";
                        break;
                    case Level.INFO_INT:
                        color = "\u001b[32m";
                        break;
                    default:
                        color = "\u001b[36m";
                    }
                    return color + super.format(event) + "\u001b[0m";
                }
            });
        }
    }

    public static void setLastError(String error) {
        // The value is only stored; volatile makes the latest value visible to readers on other
        // threads.
        lastError = error;
    }

    public static String getLastError() {
        return lastError;
    }
}
