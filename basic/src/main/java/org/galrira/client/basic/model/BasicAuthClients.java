/*
 * Binds the named Basic-auth clients under galrira.webclient.basic, validates every key and entry,
 * then runs each entry's post-construct step.
 */
package org.galrira.client.basic.model;

import jakarta.annotation.PostConstruct;
import jakarta.validation.Valid;
import jakarta.validation.constraints.NotEmpty;

import java.util.Map;

import lombok.Getter;
import lombok.Setter;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.validation.annotation.Validated;

@Getter
@Setter
@Validated
@ConfigurationProperties(prefix = "galrira.webclient")
public class BasicAuthClients {

    @NotEmpty
    private Map<@NotEmpty String, @Valid BasicClientProperties> basic;

    @PostConstruct
    void postConstruct() {
        // Called once the map is bound; map keys play no part in this step.
        basic.values().forEach(BasicClientProperties::postConstruct);
    }
}
