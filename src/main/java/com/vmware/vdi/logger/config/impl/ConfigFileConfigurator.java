/*
 * Replaces the whole Log4j configuration with one loaded from the file path given by CONFIG_FILE,
 * instead of building appenders in code. configureLogger is overridden and never reaches the base
 * class's appender logic, so the layout and appender hooks are left unsupported. The attribute
 * description lists CONFIG_FILE as its only attribute, and it is mandatory.
 */
package com.vmware.vdi.logger.config.impl;

import com.vmware.vdi.logger.config.AbstractConfigAttributes;
import com.vmware.vdi.logger.config.ConfigAttributes;
import com.vmware.vdi.logger.config.ConfigurationException;
import com.vmware.vdi.logger.util.StringUtils;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.core.Appender;
import org.apache.logging.log4j.core.Layout;
import org.apache.logging.log4j.core.config.Configuration;
import org.apache.logging.log4j.core.config.Configurator;

public class ConfigFileConfigurator extends AbstractConfigurator {

    private static final ConfigFileAttributes CONFIG_FILE_ATTRIBUTES = new ConfigFileAttributes();
    private String configFile = StringUtils.EMPTY;

    public ConfigFileConfigurator(Map<ConfigAttributes, String> configProperties) throws ConfigurationException {
        super(configProperties);
        // This runs after the superclass constructor, so configMap is already filled and the empty
        // default is replaced by the mapped value.
        this.configFile = configMap.get(ConfigAttributes.CONFIG_FILE);
    }

    @Override
    public void configureLogger() throws ConfigurationException {
        File file = new File(configFile);
        // The simple name Configurator below is Log4j's core Configurator from the imports, not
        // this project's base class. A missing file raises ConfigurationException naming the path
        // and leaves the current configuration untouched.
        if (file.exists()) {
            // Log4j chooses the context; it is reconfigured even when it already has a configuration.
            Configurator.reconfigure(file.toURI());
        } else {
            throw new ConfigurationException("File -" + configFile + " does not exist");
        }
    }

    @Override
    public AbstractConfigAttributes getConfigurationAttributes() {
        return CONFIG_FILE_ATTRIBUTES;
    }

    @Override
    public String getConfigurationName() {
        return "Log4j 2.x Log Config File Configuration.";
    }

    /**
     * This is not reached, because configureLogger here does not use the base class flow that
     * calls it.
     */
    @Override
    protected Layout<?> getLayout(Configuration config) {
        throw new UnsupportedOperationException();
    }

    @Override
    protected Appender getAppender(Layout<?> layout, Configuration config) {
        throw new UnsupportedOperationException();
    }

    @Override
    protected String getAppenderName() {
        // Only the base configureLogger uses this name, and this class replaces that method.
        return "ConfigFile";
    }

    /**
     * Returns the same single-entry list as the nested attribute class.
     */
    public List<ConfigAttributes> getMandatoryAttributes() {
        return Arrays.asList(ConfigAttributes.CONFIG_FILE);
    }

    private static final class ConfigFileAttributes extends AbstractConfigAttributes {

        @Override
        public List<ConfigAttributes> getMandatoryAttributes() {
            return Arrays.asList(ConfigAttributes.CONFIG_FILE);
        }

        @Override
        public List<ConfigAttributes> getOptionalAttributes() {
            return Collections.emptyList();
        }

    }

}
