package com.vmware.vdi.logger.config;

/**
 * Keys of the attribute map that a configurator reads.
 */
public enum ConfigAttributes {
    /**
     * Every value travels as a string in the attribute map.
     */
    LOG_FILE_NAME,
    LOGGER_LEVEL,
    CONVERSION_PATTERN,
    APPEND_TO_FILE,
    LOGGER_NAME,
    ATTACH_TO_EXISTING_LOGGER,
    APPENDER_NAME,
    CONFIG_FILE,
    ROLLING_FILE_PATTERN,
    ROLLING_FILE_MAX_BACKUP_INDEX,
    ROLLING_FILE_MAX_FILE_SIZE
}
