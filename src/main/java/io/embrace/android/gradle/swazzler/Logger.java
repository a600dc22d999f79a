/*
 * Wraps Gradle's logger for a class behind a static factory and exposes only plain message calls
 * at debug, info, warn and error, each passed straight through.
 */
package io.embrace.android.gradle.swazzler;

import org.gradle.api.logging.Logging;

/**
 * Logs through Gradle's logging, under the name of the class that logs.
 */
public final class Logger {
    private final org.gradle.api.logging.Logger logger;

    /**
     * Private, so instances come only from newLogger.
     */
    private Logger(Class<?> clazz) {
        logger = Logging.getLogger(clazz);
    }

    public static Logger newLogger(Class<?> clazz) {
        return new Logger(clazz);
    }

    public void debug(String message) {
        logger.debug(message);
    }

    public void info(String message) {
        logger.info(message);
    }

    public void warn(String message) {
        logger.warn(message);
    }

    public void error(String message) {
        logger.error(message);
    }
}
