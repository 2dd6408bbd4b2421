/*
 * Supplies authorization tokens asynchronously, optionally for a scope, plus their type.
 */
package org.galrira.client.common.service.api;

import reactor.core.publisher.Mono;

public interface TokenService {

    String getTokenType();

    Mono<String> getToken();

    Mono<String> getToken(String scope);
}
