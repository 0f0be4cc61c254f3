/*
 * Sets Log4j's log4j.skipJansi system property from the vmware.enable.log4j.JAnsi setting, through
 * a single shared instance.
 */
package com.vmware.vdi.logger.config.impl;

import com.vmware.vdi.logger.config.InitSysVars;
import com.vmware.vdi.logger.util.LoggerSystemPropsHelper;

public class InitSysVarsImpl implements InitSysVars {

    public static final InitSysVarsImpl initSysVarsImpl = new InitSysVarsImpl();

    private InitSysVarsImpl() {
    }

    @Override
    public void initSysVars() {
        String isEnableLog4JAnsi = LoggerSystemPropsHelper
                .getSysVariable("vmware.enable.log4j.JAnsi");
        // Worked example: an unset variable gives skip true, and "yes" or "true" as judged by
        // isYesOrTrue gives skip false. Any other value gives skip true.
        boolean isSkipJAnsiInLog4J = (isEnableLog4JAnsi == null) ? true
                : !LoggerSystemPropsHelper.isYesOrTrue(isEnableLog4JAnsi);
        // overwrite is true here, so any log4j.skipJansi value already set is replaced.
        skipJAnsiInLog4J2(isSkipJAnsiInLog4J, true);
    }
    
    // Hands the decision to Log4j; a value already set stays only when overwrite is false.
    private void skipJAnsiInLog4J2(boolean skipJAnsi, boolean overwrite) {
        if (overwrite || System.getProperty("log4j.skipJansi") == null) {
            System.setProperty("log4j.skipJansi", String.valueOf(skipJAnsi));
        }
    }

    public static InitSysVarsImpl getInstance() {
	return initSysVarsImpl;
    }

}
