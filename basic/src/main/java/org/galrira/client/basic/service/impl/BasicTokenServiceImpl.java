/*
 * Supplies Basic authentication credentials as a reactive token, encoding the configured username
 * and password with the configured charset each time the result is subscribed, and returns that
 * same value for any scope.
 */
package org.galrira.client.basic.service.impl;

import java.nio.charset.Charset;

import lombok.RequiredArgsConstructor;

import org.galrira.client.basic.model.BasicTokenProperties;
import org.galrira.client.basic.service.api.BasicTokenService;
import org.springframework.http.HttpHeaders;

import reactor.core.publisher.Mono;

@RequiredArgsConstructor
public class BasicTokenServiceImpl implements BasicTokenService {

    private final BasicTokenProperties properties;

    @Override
    public String getTokenType() {
        return "Basic";
    }

    @Override
    public Mono<String> getToken() {
        // fromCallable delays encoding until subscription, so an unknown charset name comes out as
        // an error signal rather than a thrown exception.
        return Mono.fromCallable(() -> HttpHeaders.encodeBasicAuth(properties.getUsername(), properties.getPassword(),
                Charset.forName(properties.getCharset())));
    }

    @Override
    public Mono<String> getToken(String scope) {
        return getToken();
    }
}
