package com.vmware.vdi.logger.config;

/**
 * Thrown when a configurator is given attributes it cannot use.
 */
public class ConfigurationException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * Also thrown by configureLogger when a config file is missing.
     */
    public ConfigurationException(String message) {
        super(message);
    }

}
