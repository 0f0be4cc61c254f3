package com.vmware.vdi.logger.config;

import com.vmware.vdi.logger.LogLevel;

/**
 * Sets and reads the level of the logging system's internal status logger.
 */
public interface IStatusLogger {

    /**
     * Changes only the status logger, not the application's loggers.
     */
    void setLoggingLevel(LogLevel logLevel);

    LogLevel getCurrentLoggingLevel();

}
