/*
 * Changes the level of one logger, or of the root when LOGGER_NAME is absent, in the running Log4j
 * context without building appenders. configureLogger replaces the base class's flow. A configured
 * logger or the root only gets its level set, while a non-root name with no LoggerConfig of its
 * own gets a new one registered. An optional APPENDER_NAME links that new logger to an appender
 * already in the configuration. The layout and appender hooks are unsupported because nothing here
 * calls them.
 */
package com.vmware.vdi.logger.config.impl;

import com.vmware.vdi.logger.config.AbstractConfigAttributes;
import com.vmware.vdi.logger.config.ConfigAttributes;
import com.vmware.vdi.logger.config.ConfigurationException;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.Appender;
import org.apache.logging.log4j.core.Layout;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.config.AppenderRef;
import org.apache.logging.log4j.core.config.Configuration;
import org.apache.logging.log4j.core.config.LoggerConfig;

public class LevelConfigurator extends AbstractConfigurator {

    private static final LogLevelAttributes LOG_LEVEL_ATTRIBUTES = new LogLevelAttributes();
    private String loggerName = "";
    private String appenderName = null;

    public LevelConfigurator(Map<ConfigAttributes, String> configProperties) throws ConfigurationException {
        super(configProperties);
        // This local shadows the field. A missing name becomes "", which this code treats as the
        // root logger.
        String loggerName = configMap.get(ConfigAttributes.LOGGER_NAME);
        this.loggerName = loggerName != null ? loggerName : "";
        this.appenderName = configMap.get(ConfigAttributes.APPENDER_NAME);
    }

    @Override
    public void configureLogger() throws ConfigurationException {
        LoggerContext ctx = (LoggerContext) LogManager.getContext(false);
        Configuration config = ctx.getConfiguration();
        // This returns the closest configured ancestor, and the case-insensitive name check below
        // separates an exact match from an inherited config. For example, asking for "com.a.b"
        // when only "com.a" is configured gives "com.a", so doesLoggerExists is false and a new
        // config is made.
        LoggerConfig existingLogger = config.getLoggerConfig(loggerName);
        boolean isNotRootLoggerName = !loggerName.equalsIgnoreCase("");
        boolean doesLoggerExists = isNotRootLoggerName && existingLogger.getName().equalsIgnoreCase(loggerName);
        if (!doesLoggerExists && isNotRootLoggerName) {
            AppenderRef[] refs;
            if (this.appenderName != null) {
                refs = new AppenderRef[] { AppenderRef.createAppenderRef(getAppenderName(), null, null) };
            } else {
                // With no appender name the new logger has no refs and is additive, so it reaches its
                // parents' appenders; with one it writes to that appender alone.
                refs = new AppenderRef[0];
            }
            // The first argument is additivity, which is true only when no appender name is given.
            LoggerConfig loggerConfigNew = LoggerConfig.createLogger(this.appenderName == null, logLevel, loggerName, "true", refs, null, config, null);
            if (appenderName != null) {
                Appender existingAppender = config.getAppender(appenderName);
                if (existingAppender != null) {
                    // A stopped appender is started before it is attached, so it can take events
                    // as soon as the logger is registered.
                    if (!existingAppender.isStarted())
                        existingAppender.start();
                    loggerConfigNew.addAppender(existingAppender, null, null);
                }
            }
            config.addLogger(loggerName, loggerConfigNew);
        } else {
            // An existing logger or the root keeps its appenders and additivity. Only the level
            // changes, and APPENDER_NAME is not used on this path.
            existingLogger.setLevel(logLevel);
        }
        // Loggers already handed out pick up the new or changed config only after this call.
        ctx.updateLoggers();
    }

    @Override
    public AbstractConfigAttributes getConfigurationAttributes() {
        return LOG_LEVEL_ATTRIBUTES;
    }

    @Override
    public String getConfigurationName() {
        return "Log4j 2.x Log Level Configuration.";
    }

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
        // Returns null when APPENDER_NAME is absent.
        return appenderName;
    }

    private static final class LogLevelAttributes extends AbstractConfigAttributes {

        @Override
        public List<ConfigAttributes> getMandatoryAttributes() {
            return Arrays.asList(ConfigAttributes.LOGGER_LEVEL);
        }

        @Override
        public List<ConfigAttributes> getOptionalAttributes() {
            return Arrays.asList(ConfigAttributes.LOGGER_NAME, ConfigAttributes.APPENDER_NAME);
        }

    }

}
