package com.vmware.vdi.logger;

/**
 * Manages the life of the logging system.
 */
public interface ILoggerMgr {

    /**
     * After this, loggers taken earlier write nothing more.
     */
    void shutdownLogger();

}
