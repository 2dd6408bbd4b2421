/*
 * Marker type narrowing TokenService to Basic authentication, adding no methods.
 */
package org.galrira.client.basic.service.api;

import org.galrira.client.common.service.api.TokenService;

public interface BasicTokenService extends TokenService {
}
