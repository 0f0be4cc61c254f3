/*
 * Shuts down the Log4j logger context that LogManager.getContext(false) returns, through a single
 * shared instance obtained from getInstance.
 */
package com.vmware.vdi.logger.config.impl;

import com.vmware.vdi.logger.ILoggerMgr;

import org.apache.logging.log4j.LogManager;

public class LoggerMgr implements ILoggerMgr {

    private final static LoggerMgr LOGGER_MGR = new LoggerMgr();

    private LoggerMgr() {
    }

    @Override
    public void shutdownLogger() {
        LogManager.shutdown(LogManager.getContext(false));
    }

    public static LoggerMgr getInstance() {
        return LOGGER_MGR;
    }

}
