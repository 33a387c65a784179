/*
 * Wraps a log4j Logger and forwards every call to it unchanged, except the two error overloads.
 * Those first record the message text through LoggerFactory.setLastError, so the most recent error
 * message can be read back later (the management bean's getLastError returns it). Equality and
 * hashing both go to the wrapped logger, so wrappers around the same log4j logger behave as one
 * key in hash-based collections.
 */
package com.mibenia.sharp.container.log;

import org.apache.log4j.Appender;
import org.apache.log4j.Category;
import org.apache.log4j.Level;
import org.apache.log4j.Priority;
import org.apache.log4j.spi.LoggerRepository;
import org.apache.log4j.spi.LoggingEvent;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.ResourceBundle;

public class Logger implements Serializable {
    private static final long serialVersionUID = 5327107931297235832L;

    /**
     * Target of every delegated call; the constructor does not check it, so a null here makes each
     * method throw NullPointerException.
     */
    private org.apache.log4j.Logger realLogger;

    public Logger(org.apache.log4j.Logger realLogger) {
        this.realLogger = realLogger;
    }

    public void addAppender(Appender newAppender) {
        realLogger.addAppender(newAppender);
    }


    public void assertLog(boolean assertion, String msg) {
        realLogger.assertLog(assertion, msg);
    }

    public void callAppenders(LoggingEvent event) {
        realLogger.callAppenders(event);
    }

    public void debug(Object message, Throwable t) {
        realLogger.debug(message, t);
    }

    public void debug(Object message) {
        realLogger.debug(message);
    }


    /**
     * Two wrappers are equal exactly when their wrapped log4j loggers are equal, which matches
     * hashCode below.
     */
    public boolean equals(Object obj) {
        return obj instanceof Logger && realLogger.equals(((Logger) obj).realLogger);
    }

    public void error(Object message, Throwable t) {
        // Recorded before forwarding and whether or not ERROR is enabled for this logger; a null
        // message is stored as the literal "NULL" so toString is never called on null.
        LoggerFactory.setLastError(message == null ? "NULL" : message.toString());
        realLogger.error(message, t);
    }

    /**
     * Same last-error bookkeeping as the overload above, without a throwable.
     */
    public void error(Object message) {
        LoggerFactory.setLastError(message == null ? "NULL" : message.toString());
        realLogger.error(message);
    }

    /**
     * Unlike error, fatal does not update the recorded last error; neither do warn, info, debug or
     * the generic log methods.
     */
    public void fatal(Object message, Throwable t) {
        realLogger.fatal(message, t);
    }

    public void fatal(Object message) {
        realLogger.fatal(message);
    }


    public boolean getAdditivity() {
        return realLogger.getAdditivity();
    }

    public Enumeration getAllAppenders() {
        return realLogger.getAllAppenders();
    }

    public Appender getAppender(String name) {
        return realLogger.getAppender(name);
    }

    public Priority getChainedPriority() {
        return realLogger.getChainedPriority();
    }


    public Level getEffectiveLevel() {
        return realLogger.getEffectiveLevel();
    }


    public LoggerRepository getHierarchy() {
        return realLogger.getHierarchy();
    }


    public final Level getLevel() {
        return realLogger.getLevel();
    }

    public LoggerRepository getLoggerRepository() {
        return realLogger.getLoggerRepository();
    }


    public final String getName() {
        return realLogger.getName();
    }


    public final Category getParent() {
        return realLogger.getParent();
    }


    public final Level getPriority() {
        return realLogger.getPriority();
    }


    public ResourceBundle getResourceBundle() {
        return realLogger.getResourceBundle();
    }


    public int hashCode() {
        return realLogger.hashCode();
    }


    public void info(Object message, Throwable t) {
        realLogger.info(message, t);
    }


    public void info(Object message) {
        realLogger.info(message);
    }


    public boolean isAttached(Appender appender) {
        return realLogger.isAttached(appender);
    }


    public boolean isDebugEnabled() {
        return realLogger.isDebugEnabled();
    }


    public boolean isEnabledFor(Priority level) {
        return realLogger.isEnabledFor(level);
    }


    public boolean isInfoEnabled() {
        return realLogger.isInfoEnabled();
    }


    /**
     * Localized logging: log4j looks the key up in this logger's resource bundle and formats it
     * with params.
     */
    public void l7dlog(Priority priority, String key, Object[] params, Throwable t) {
        realLogger.l7dlog(priority, key, params, t);
    }


    public void l7dlog(Priority priority, String key, Throwable t) {
        realLogger.l7dlog(priority, key, t);
    }


    public void log(Priority priority, Object message, Throwable t) {
        realLogger.log(priority, message, t);
    }


    public void log(Priority priority, Object message) {
        realLogger.log(priority, message);
    }


    /**
     * callerFQCN tells log4j which class to treat as the logging wrapper when it works out caller
     * location information.
     */
    public void log(String callerFQCN, Priority level, Object message, Throwable t) {
        realLogger.log(callerFQCN, level, message, t);
    }

    public void removeAllAppenders() {
        realLogger.removeAllAppenders();
    }

    public void removeAppender(Appender appender) {
        realLogger.removeAppender(appender);
    }

    public void removeAppender(String name) {
        realLogger.removeAppender(name);
    }

    public void setAdditivity(boolean additive) {
        realLogger.setAdditivity(additive);
    }

    public void setLevel(Level level) {
        realLogger.setLevel(level);
    }


    /**
     * Level extends Priority in log4j, so a Level can be passed here.
     */
    public void setPriority(Priority priority) {
        realLogger.setPriority(priority);
    }


    public void setResourceBundle(ResourceBundle bundle) {
        realLogger.setResourceBundle(bundle);
    }


    @Override
    public String toString() {
        return realLogger.toString();
    }


    public void warn(Object message, Throwable t) {
        realLogger.warn(message, t);
    }


    public void warn(Object message) {
        realLogger.warn(message);
    }


}
