/*
 * Static helpers that read a system property and test whether a value means yes.
 */
package com.vmware.vdi.logger.util;

/**
 * Reads Java system properties.
 */
public final class LoggerSystemPropsHelper {

    private LoggerSystemPropsHelper() {
    }

    public static String getSysVariable(String name) {
        return System.getProperty(name);
    }

    public static boolean isYesOrTrue(String value) {
        // Case is ignored, so "Yes" and "TRUE" both match; a null value gives false.
        return "yes".equalsIgnoreCase(value) || "true".equalsIgnoreCase(value);
    }

}
