/*
 * Per-client settings: the shared base client properties plus the Basic-auth credentials.
 */
package org.galrira.client.basic.model;

import lombok.Getter;
import lombok.Setter;

import org.galrira.client.common.model.BaseClientProperties;
import org.springframework.boot.context.properties.NestedConfigurationProperty;
import org.springframework.validation.annotation.Validated;

@Getter
@Setter
@Validated
public class BasicClientProperties extends BaseClientProperties {

    /**
     * Binds as a nested object, e.g. under basic.<name>.token-config.
     */
    @NestedConfigurationProperty
    private BasicTokenProperties tokenConfig;
    
    
}
