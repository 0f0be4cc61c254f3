/*
 * Holds a shared empty-string constant; the private constructor blocks instances.
 */
package com.vmware.vdi.logger.util;

/**
 * String constants.
 */
public final class StringUtils {

    public static final String EMPTY = "";

    private StringUtils() {
    }

}
