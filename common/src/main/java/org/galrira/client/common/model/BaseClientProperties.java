/*
 * Holds the shared settings for a reactive HTTP client: connection pool size, request and response
 * timeouts, retry count and wait, fixed headers, and an optional proxy or mutual-TLS certificate
 * setup. Spring validation annotations check the ranges and required strings. A post-construct
 * check then rejects a proxy combined with certificates. Concrete client property classes extend
 * it.
 */
package org.galrira.client.common.model;

import jakarta.annotation.PostConstruct;
import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.NotNull;
import jakarta.validation.constraints.Positive;
import jakarta.validation.constraints.PositiveOrZero;

import java.util.List;
import java.util.Map;

import lombok.Getter;
import lombok.Setter;

import org.springframework.validation.annotation.Validated;

import reactor.netty.resources.ConnectionProvider;

@Getter
@Setter
@Validated
public abstract class BaseClientProperties {

    @NotBlank
    private String connectionProviderName;

    @Positive
    private int maxConnections = ConnectionProvider.DEFAULT_POOL_MAX_CONNECTIONS;

    @Positive
    private int requestTimeoutMillis = 30000;

    @Positive
    private long responseTimeoutMillis = 45000;

    @PositiveOrZero
    private int numRetries = 3;

    @Positive
    private long retryWaitMillis = 5000;

    private Map<String, String> fixedHeaders;

    private ProxyConfig proxyConfig;

    private Certificates certificates;

    @PostConstruct
    public void postConstruct() {
        // Runs once the bean is initialised, so setting both a proxy and certificates fails
        // startup with an IllegalArgumentException.
        if (certificates != null && proxyConfig != null) {
            throw new IllegalArgumentException("Proxy is not supported for mutual TLS connection.");
        }
    }

    @Getter
    @Setter
    @Validated
    public static class ProxyConfig {
        @NotBlank
        private String proxyHost;
        @Positive
        private int proxyPort;
        private List<String> nonProxyHosts;
    }

    @Getter
    @Setter
    @Validated
    public static class Certificates {
        @NotNull
        KeyStore keyStore;

        TrustStore trustStore;

        @Getter
        @Setter
        @Validated
        public static class KeyStore {
            /**
             * The store password carries no constraint and may be absent, whereas pkPassword must
             * not be blank.
             */
            String password;
            @NotBlank
            String pkPassword;
            @NotBlank
            String base64Jks;
        }

        @Getter
        @Setter
        @Validated
        public static class TrustStore {
            String password;
            @NotBlank
            String base64Jks;
        }
    }
}
