/*
 * Builds both a WebClient and its token service from one properties object, with generics fixing
 * both types.
 */
package org.galrira.client.common.service.api;

import org.galrira.client.common.model.BaseClientProperties;
import org.springframework.web.reactive.function.client.WebClient;

public interface WebClientProvider<P extends BaseClientProperties, T extends TokenService> {

    WebClient buildWebClient(P properties);

    T buildTokenService(P properties);
}
