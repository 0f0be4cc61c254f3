/*
 * Builds or reuses a Log4j appender and binds it to a named logger, or to the root when no name is
 * given, in the running logger context. Subclasses supply the layout, the appender and the
 * appender's name. The constructor reads the level, pattern, file name and append flag from the
 * configuration map into protected fields that those hooks use. configureLogger calls getLayout
 * every time but calls getAppender only when no appender with that name is registered. It then
 * creates or updates the LoggerConfig and finally calls updateLoggers so existing loggers pick up
 * the change.
 */
package com.vmware.vdi.logger.config.impl;

import com.vmware.vdi.logger.config.ConfigAttributes;
import com.vmware.vdi.logger.config.ConfigurationException;
import com.vmware.vdi.logger.config.Configurator;

import java.util.Map;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.Appender;
import org.apache.logging.log4j.core.Layout;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.config.AppenderRef;
import org.apache.logging.log4j.core.config.Configuration;
import org.apache.logging.log4j.core.config.LoggerConfig;

public abstract class AbstractConfigurator extends Configurator {

    protected String        logFileName;
    protected Level         logLevel;
    protected String        conversionPattern;
    protected String        append;

    public AbstractConfigurator(Map<ConfigAttributes, String> configProperties) throws ConfigurationException {
        super(configProperties);
        logFileName = configMap.get(ConfigAttributes.LOG_FILE_NAME);
        // Level.toLevel gives DEBUG when the value is missing or is not a level name.
        logLevel = Level.toLevel(configMap.get(ConfigAttributes.LOGGER_LEVEL));
        conversionPattern = configMap.get(ConfigAttributes.CONVERSION_PATTERN);
        append = configMap.get(ConfigAttributes.APPEND_TO_FILE);
    }

    @Override
    public void configureLogger() throws ConfigurationException {
        String loggerName = configMap.get(ConfigAttributes.LOGGER_NAME);
        if (loggerName == null) {
            loggerName = "";
        }
        // Boolean.valueOf is true only for "true" in any case, so a missing or other
        // ATTACH_TO_EXISTING_LOGGER value means a fresh LoggerConfig is made and registered.
        boolean isCreateNewLoggerConfigInstance = !Boolean.valueOf(configMap.getOrDefault(
                                                      ConfigAttributes.ATTACH_TO_EXISTING_LOGGER,
                                                      "false"));

        boolean isItExistingAppenderName = false;
        LoggerContext ctx = (LoggerContext) LogManager.getContext(false);
        Configuration config = ctx.getConfiguration();

        Layout<?> layout = getLayout(config);
        Appender appenderExisting = config.getAppender(getAppenderName());
        Appender appender;
        if (appenderExisting != null) {
            isItExistingAppenderName = true;
            appender = appenderExisting;
        } else {
            appender = getAppender(layout, config);
        }

        AppenderRef ref = AppenderRef.createAppenderRef(getAppenderName(), null, null);
        AppenderRef[] refs = new AppenderRef[] { ref };
        // getLoggerConfig returns the nearest configured ancestor. For example, asking for
        // "com.a.b" when only "com.a" is configured yields "com.a", so the name comparison below
        // tells a real match from an inherited one. For the root name "" doesLoggerExists is
        // always false.
        LoggerConfig existingLogger = config.getLoggerConfig(loggerName);
        boolean isNotRootLoggerName = !loggerName.equalsIgnoreCase("");
        boolean doesLoggerExists = isNotRootLoggerName && existingLogger.getName().equalsIgnoreCase(loggerName);

        // Worked example: with name "com.a", no config of its own and no appender of that name
        // yet, a new additive LoggerConfig referring to the appender is created here. The new
        // appender is added, started and attached below, and the config is registered at the end.
        if (isCreateNewLoggerConfigInstance || ((!doesLoggerExists) && (isNotRootLoggerName))) {
            // Only a logger that exists, or the root, keeps its own LoggerConfig for a reused appender;
            // existingLogger is otherwise an ancestor's.
            if(isItExistingAppenderName && (doesLoggerExists || !isNotRootLoggerName)) {
                existingLogger.setLevel(logLevel);
            } else {
                existingLogger = LoggerConfig.createLogger(false, logLevel, loggerName, "true", refs, null, config, null);
                if (isItExistingAppenderName) {
                    existingLogger.addAppender(appender, null, null);
                }
            }
        }
        // A started appender is taken as already registered. A new one must be in the
        // configuration and started before it can receive events.
        if(!appender.isStarted()) {
            config.addAppender(appender);
            appender.start();
            existingLogger.addAppender(appender, null, null);
        }
        existingLogger.setLevel(logLevel);
        // This repeats the earlier condition, so the LoggerConfig chosen there is the one
        // registered under the name.
        if (isCreateNewLoggerConfigInstance || ((!doesLoggerExists) && isNotRootLoggerName)) {
            config.addLogger(loggerName, existingLogger);
        }
        ctx.updateLoggers();
    }

    protected abstract Layout<?> getLayout(Configuration config);
    protected abstract Appender getAppender(Layout<?> layout, Configuration config);
    protected abstract String getAppenderName();

}
