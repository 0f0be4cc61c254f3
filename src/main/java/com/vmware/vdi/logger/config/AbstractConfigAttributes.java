package com.vmware.vdi.logger.config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Lists the attributes a configurator must and may be given.
 */
public abstract class AbstractConfigAttributes {

    /**
     * Each must be present and non-empty, or the Configurator constructor throws
     * ConfigurationException.
     */
    public abstract List<ConfigAttributes> getMandatoryAttributes();

    /**
     * Returns a new, modifiable list on each call, so subclasses may add their own attributes.
     */
    public List<ConfigAttributes> getOptionalAttributes() {
        return new ArrayList<>(Arrays.asList(ConfigAttributes.LOGGER_NAME,
                                             ConfigAttributes.ATTACH_TO_EXISTING_LOGGER));
    }

}
