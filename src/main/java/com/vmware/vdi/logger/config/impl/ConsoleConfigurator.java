/*
 * Writes log events to standard output through a Log4j ConsoleAppender with a pattern layout. It
 * plugs the layout, appender and name hooks into AbstractConfigurator, whose configureLogger
 * decides whether to build a new appender or reuse one already registered under the same name. The
 * level and conversion pattern are required; an appender name is optional and defaults to
 * "Console".
 */
package com.vmware.vdi.logger.config.impl;

import com.vmware.vdi.logger.config.AbstractConfigAttributes;
import com.vmware.vdi.logger.config.ConfigAttributes;
import com.vmware.vdi.logger.config.ConfigurationException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.core.Appender;
import org.apache.logging.log4j.core.Layout;
import org.apache.logging.log4j.core.appender.ConsoleAppender;
import org.apache.logging.log4j.core.config.Configuration;
import org.apache.logging.log4j.core.layout.PatternLayout;

public class ConsoleConfigurator extends AbstractConfigurator {

    private static final ConsoleConfigAttributes CONFIG_ATTRIBUTES = new ConsoleConfigAttributes();

    public ConsoleConfigurator(Map<ConfigAttributes, String> configProperties) throws ConfigurationException {
        super(configProperties);
    }

    @Override
    public AbstractConfigAttributes getConfigurationAttributes() {
        return CONFIG_ATTRIBUTES;
    }

    @Override
    public String getConfigurationName() {
        return "Log4j 2.x Console Configuration.";

    }

    @Override
    protected Layout<?> getLayout(Configuration config) {
        // The pattern comes from CONVERSION_PATTERN. withNoConsoleNoAnsi(false) keeps ANSI escape
        // sequences in the output even when no console is attached.
        return PatternLayout
                                    .newBuilder()
                                    .withPattern(conversionPattern)
                                    .withConfiguration(config)
                                    .withNoConsoleNoAnsi(false)
                                    .build();
    }

    @Override
    protected Appender getAppender(Layout<?> layout, Configuration config) {
        // setFollow(false) binds the appender to the System.out stream present when it is built,
        // instead of following later System.setOut calls.
        return ConsoleAppender
                .newBuilder()
                .withLayout(layout)
                .withName(getAppenderName())
                .setTarget(ConsoleAppender.Target.SYSTEM_OUT)
                .setFollow(false)
                .setConfiguration(config)
                .build();
    }

    @Override
    protected String getAppenderName() {
        // Two configurators given the same APPENDER_NAME share one appender, because the base
        // class looks this name up before building a new one.
        String appenderName = configMap.get(ConfigAttributes.APPENDER_NAME);
        return appenderName == null ? "Console" : appenderName;
    }

    private static class ConsoleConfigAttributes extends AbstractConfigAttributes {

        @Override
        public List<ConfigAttributes> getMandatoryAttributes() {
            return Arrays.asList(ConfigAttributes.LOGGER_LEVEL, ConfigAttributes.CONVERSION_PATTERN);
        }

        @Override
        public List<ConfigAttributes> getOptionalAttributes() {
            // The parent's list is copied into a new ArrayList before the add, so the add works
            // whatever kind of list the parent returns.
            List<ConfigAttributes> attributes = new ArrayList<>(super.getOptionalAttributes());
            attributes.add(ConfigAttributes.APPENDER_NAME);
            return attributes;
        }

    }
}
