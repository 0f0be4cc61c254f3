package com.vmware.vdi.logger;

/**
 * Logging levels, named as Log4j names its own.
 */
public enum LogLevel {
    /**
     * Listed from least to most verbose: OFF logs nothing, ALL everything.
     */
    OFF,
    FATAL,
    ERROR,
    WARN,
    INFO,
    DEBUG,
    TRACE,
    ALL
}
