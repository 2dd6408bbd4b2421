/*
 * Credentials for one client; validation requires a non-empty username and password.
 */
package org.galrira.client.basic.model;

import jakarta.validation.constraints.NotEmpty;

import java.nio.charset.StandardCharsets;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import org.springframework.validation.annotation.Validated;

@Getter
@Setter
@Validated
@NoArgsConstructor
@AllArgsConstructor
public class BasicTokenProperties {
    @NotEmpty private String username;
    @NotEmpty private String password;
    /**
     * Held as a charset name, defaulting to "US-ASCII" when the property is not set.
     */
    private String charset = StandardCharsets.US_ASCII.name();
}
