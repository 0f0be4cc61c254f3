/*
 * The constructor validates the attribute map, and configureLogger applies it later.
 */
package com.vmware.vdi.logger.config;

import java.util.Map;

/**
 * Base of every configurator: keeps the attribute map and refuses one that lacks a mandatory
 * attribute.
 */
public abstract class Configurator {

    protected Map<ConfigAttributes, String> configMap;

    public Configurator(Map<ConfigAttributes, String> configProperties) throws ConfigurationException {
        this.configMap = configProperties;
        // The constructor calls getConfigurationAttributes and getConfigurationName, so it runs
        // them before a subclass's own fields are assigned; their implementations must not depend
        // on those fields.
        for (ConfigAttributes attribute : getConfigurationAttributes().getMandatoryAttributes()) {
            String value = configMap.get(attribute);
            // An empty string is refused just like a null value or an absent key.
            if (value == null || value.isEmpty()) {
                throw new ConfigurationException("Mandatory attribute " + attribute + " is missing for "
                                                 + getConfigurationName());
            }
        }
    }

    public abstract void configureLogger() throws ConfigurationException;

    public abstract AbstractConfigAttributes getConfigurationAttributes();

    public abstract String getConfigurationName();

}
