/*
 * Sends log events to a single file through a Log4j FileAppender with a pattern layout, plugging
 * into AbstractConfigurator's flow. The file name, level and pattern are required, and
 * APPEND_TO_FILE is optional. The appender name comes from APPENDER_NAME or falls back to "File".
 * The field holding it is protected, so RollingFileConfigurator can replace the default in its
 * constructor before configureLogger runs.
 */
package com.vmware.vdi.logger.config.impl;

import com.vmware.vdi.logger.config.AbstractConfigAttributes;
import com.vmware.vdi.logger.config.ConfigAttributes;
import com.vmware.vdi.logger.config.ConfigurationException;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.core.Appender;
import org.apache.logging.log4j.core.Layout;
import org.apache.logging.log4j.core.appender.FileAppender;
import org.apache.logging.log4j.core.config.Configuration;
import org.apache.logging.log4j.core.layout.PatternLayout;

public class FileConfigurator extends AbstractConfigurator {

    private static final FileConfigAttributes FILE_CONFIG_ATTRIBUTES = new FileConfigAttributes();
    /**
     * Field initializers run after the superclass constructor returns, so configMap is already
     * filled when this value is read.
     */
    protected String appenderName = configMap.get(ConfigAttributes.APPENDER_NAME);
    public FileConfigurator(Map<ConfigAttributes, String> configProperties) throws ConfigurationException {
        super(configProperties);
    }

    @Override
    public AbstractConfigAttributes getConfigurationAttributes() {
        return FILE_CONFIG_ATTRIBUTES;
    }

    @Override
    public String getConfigurationName() {
        return "Log4j 2.x File Configuration.";
    }

    @Override
    protected Layout<?> getLayout(Configuration config) {
        return PatternLayout.newBuilder().withPattern(conversionPattern)
                                            .withConfiguration(config).build();
    }

    @Override
    protected Appender getAppender(Layout<?>layout, Configuration config){
        // Boolean.valueOf(append) is false for a missing value or anything other than "true" in
        // any case, so the file is truncated unless APPEND_TO_FILE says "true". Immediate flush
        // pushes each event out as it is logged.
        return FileAppender.newBuilder()
                           .setConfiguration(config)
                           .withFileName(logFileName)
                           .withName(getAppenderName())
                           .withLayout(layout)
                           .withAppend(Boolean.valueOf(append))
                           .withLocking(false) // Disable file locking
                           .withImmediateFlush(true)
                           .withAdvertise(false)
                           .build();
    }

    @Override
    protected String getAppenderName() {
        return appenderName != null ? appenderName : "File";
    }

    private static class FileConfigAttributes extends AbstractConfigAttributes {

        @Override
        public List<ConfigAttributes> getMandatoryAttributes() {
            return Arrays.asList(ConfigAttributes.LOG_FILE_NAME, ConfigAttributes.LOGGER_LEVEL, ConfigAttributes.CONVERSION_PATTERN);
        }

        @Override
        public List<ConfigAttributes> getOptionalAttributes() {
            List<ConfigAttributes> attributes = super.getOptionalAttributes();
            attributes.add(ConfigAttributes.APPEND_TO_FILE);
            return attributes;
        }

    }

}
