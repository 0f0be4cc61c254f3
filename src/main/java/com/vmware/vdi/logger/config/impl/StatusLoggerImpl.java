/*
 * Reads and sets the level of Log4j's internal StatusLogger through a single shared instance.
 */
package com.vmware.vdi.logger.config.impl;

import com.vmware.vdi.logger.LogLevel;
import com.vmware.vdi.logger.config.IStatusLogger;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.status.StatusLogger;

public class StatusLoggerImpl implements IStatusLogger {

    private static final StatusLoggerImpl statusLoggerUtil = new StatusLoggerImpl();

    private StatusLoggerImpl() {
    }

    @Override
    public void setLoggingLevel(LogLevel logLevel) {
        // Levels are matched by name in both directions, so a name that has no counterpart makes
        // the valueOf call throw IllegalArgumentException.
        StatusLogger.getLogger().setLevel(Level.valueOf(logLevel.name()));
    }

    @Override
    public LogLevel getCurrentLoggingLevel() {
        return LogLevel.valueOf(StatusLogger.getLogger().getLevel().name());
    }

    public static IStatusLogger getInstance() {
        return statusLoggerUtil;
    }

}
