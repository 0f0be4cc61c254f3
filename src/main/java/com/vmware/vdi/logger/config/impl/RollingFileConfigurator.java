/*
 * Extends the single-file setup with size-based rollover: when the active file passes a byte
 * limit, Log4j renames it by index using a file pattern and starts a new file. The constructor
 * fills the pattern, size limit and backup count from optional attributes. It keeps the defaults
 * when values are missing, non-positive or not numbers, and it gives the appender its own default
 * name. Only getAppender is replaced, so the base configureLogger still decides whether to build
 * the appender or reuse one of the same name, and the layout comes from FileConfigurator.
 */
package com.vmware.vdi.logger.config.impl;

import com.vmware.vdi.logger.config.ConfigAttributes;
import com.vmware.vdi.logger.config.ConfigurationException;

import java.util.Map;
import java.util.zip.Deflater;

import org.apache.logging.log4j.core.Appender;
import org.apache.logging.log4j.core.Layout;
import org.apache.logging.log4j.core.appender.RollingFileAppender;
import org.apache.logging.log4j.core.appender.rolling.DefaultRolloverStrategy;
import org.apache.logging.log4j.core.appender.rolling.SizeBasedTriggeringPolicy;
import org.apache.logging.log4j.core.config.Configuration;

public class RollingFileConfigurator extends FileConfigurator {

    private String fileNamePattern = null;
    /**
     * The default limit is 10485760 bytes, which is 10 × 1024 × 1024.
     */
    private String maxFileSizeInBytes = String.valueOf(10485760);
    private String rollingFileBackupIndex = "10";

    public RollingFileConfigurator(
                                   Map<ConfigAttributes, String> configProperties) throws ConfigurationException {
        super(configProperties);
        String fileNamePatternParam = configProperties.get(ConfigAttributes.ROLLING_FILE_PATTERN);
        if (fileNamePatternParam != null && !fileNamePatternParam.isEmpty()) {
            this.fileNamePattern = fileNamePatternParam;
        } else {
            // Worked example: LOG_FILE_NAME "app.log" with no pattern gives "app.log-%i", so
            // rolled files are named app.log-1, app.log-2 and so on.
            this.fileNamePattern = logFileName + "-%i";
        }
        // Without an APPENDER_NAME the rolling appender takes its own name, not FileConfigurator's
        // default "File", so it does not take over a plain file's appender.
        if (this.appenderName == null)
            this.appenderName = "RollingFileAppenderLog4j2";
        String maxFileBackupIndex = configProperties.get(ConfigAttributes.ROLLING_FILE_MAX_BACKUP_INDEX);
        try {
            // Worked example: " 5 " is trimmed and kept as "5". A value of "0" or "-3" keeps the
            // default "10", and "abc" also keeps it because the NumberFormatException is caught.
            if (maxFileBackupIndex != null && Integer
                                                     .valueOf(maxFileBackupIndex.trim()) > 0) {
                this.rollingFileBackupIndex = maxFileBackupIndex.trim();
            }
        } catch (NumberFormatException ignored) {
            // ignored
        }
        String maxFileSizeInBytesParam = configProperties.get(ConfigAttributes.ROLLING_FILE_MAX_FILE_SIZE);
        try {
            // The size is parsed as a long, so limits above Integer.MAX_VALUE bytes are accepted.
            // The same fallback rules as for the backup index apply.
            if (maxFileSizeInBytesParam != null && Long.valueOf(
                                                                maxFileSizeInBytesParam
                                                                                       .trim()) > 0L) {
                this.maxFileSizeInBytes = maxFileSizeInBytesParam.trim();
            }
        } catch (NumberFormatException ignored) {
            // ignored
        }
    }

    @Override
    public String getConfigurationName() {
        return "RollingFileAppenderLog4j2";
    }

    @Override
    protected Appender getAppender(Layout<?> layout, Configuration config){

        SizeBasedTriggeringPolicy sizeBasedTriggeringPolicy = SizeBasedTriggeringPolicy.createPolicy(maxFileSizeInBytes);
        // The index window runs from 1 to rollingFileBackupIndex, so with the default of 10 Log4j
        // keeps at most ten rolled files and drops the highest index when the window is full.
        // Compression uses Deflater's default level.
        DefaultRolloverStrategy strategy = DefaultRolloverStrategy.newBuilder().
                withMin("1").
                withMax(rollingFileBackupIndex).
                withCompressionLevelStr(String.valueOf(Deflater.DEFAULT_COMPRESSION)).
                withStopCustomActionsOnError(false).
                withConfig(config).
                build();
        // Append follows APPEND_TO_FILE as in the parent, and each event is flushed immediately.
        return RollingFileAppender.newBuilder().setConfiguration(config)
                                                          .withStrategy(strategy).withName(getAppenderName())
                                                          .withAppend(Boolean.valueOf(append))
                                                          .withLayout(layout)
                                                          .withFileName(logFileName)
                                                          .withFilePattern(
                                                                           fileNamePattern)
                                                          .withImmediateFlush(true).
                                                          withPolicy(sizeBasedTriggeringPolicy)
                                                          .build();
    }

}
