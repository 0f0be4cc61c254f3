package com.vmware.vdi.logger.config;

/**
 * Hands system variables on to the logging system at start-up.
 */
public interface InitSysVars {

    /**
     * May be called again; each call sets the properties from current values.
     */
    void initSysVars();

}
