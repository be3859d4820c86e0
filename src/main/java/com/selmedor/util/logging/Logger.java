/*
 * Wraps a java.util.logging logger under the given name, sending each call at one fixed level;
 * messages pass through String.valueOf, so a null message is logged as the text null.
 */
package com.selmedor.util.logging;

import java.util.logging.Level;

/**
 * Named logger of the Xellerate classes, written through java.util.logging: debug is FINE,
 * info is INFO and error is SEVERE.
 */
public class Logger {

    private final java.util.logging.Logger logger;

    private Logger(String name) {
        // java.util.logging hands back the logger already registered under this name, so every
        // wrapper of one name shares its level and handlers.
        logger = java.util.logging.Logger.getLogger(name);
    }

    public static Logger getLogger(String name) {
        return new Logger(name);
    }

    public boolean isDebugEnabled() {
        return logger.isLoggable(Level.FINE);
    }

    public boolean isInfoEnabled() {
        return logger.isLoggable(Level.INFO);
    }

    public boolean isErrorEnabled() {
        return logger.isLoggable(Level.SEVERE);
    }

    public void debug(Object message) {
        logger.log(Level.FINE, String.valueOf(message));
    }

    public void info(Object message) {
        logger.log(Level.INFO, String.valueOf(message));
    }

    public void error(Object message) {
        logger.log(Level.SEVERE, String.valueOf(message));
    }

    public void error(Object message, Throwable t) {
        logger.log(Level.SEVERE, String.valueOf(message), t);
    }
}
