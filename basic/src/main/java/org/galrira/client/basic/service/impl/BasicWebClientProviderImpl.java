/*
 * Builds one WebClient per client definition: a Reactor Netty HttpClient gets its own named
 * connection pool, timeouts, Logbook logging, an optional HTTP proxy and optional mutual-TLS
 * material. The client then gets fixed default headers and a filter that fetches a token per
 * request, adds it as the Authorization header and retries the exchange. buildWebClient obtains
 * its token service through buildTokenService.
 */
package org.galrira.client.basic.service.impl;

import io.netty.channel.ChannelOption;
import io.netty.handler.ssl.SslContextBuilder;

import java.io.ByteArrayInputStream;
import java.security.KeyStore;
import java.time.Duration;
import java.util.Base64;
import java.util.Optional;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.TrustManagerFactory;

import lombok.RequiredArgsConstructor;
import lombok.SneakyThrows;

import org.galrira.client.basic.model.BasicClientProperties;
import org.galrira.client.basic.service.api.BasicTokenService;
import org.galrira.client.basic.service.api.BasicWebClientProvider;
import org.springframework.http.client.reactive.ReactorClientHttpConnector;
import org.springframework.web.reactive.function.client.ClientRequest;
import org.springframework.web.reactive.function.client.WebClient;
import org.zalando.logbook.Logbook;
import org.zalando.logbook.netty.LogbookClientHandler;

import reactor.netty.http.client.HttpClient;
import reactor.netty.resources.ConnectionProvider;
import reactor.netty.transport.ProxyProvider;
import reactor.util.retry.Retry;

@RequiredArgsConstructor
public class BasicWebClientProviderImpl implements BasicWebClientProvider {

    private final WebClient.Builder webClientBuilder;
    private final Logbook logbook;

    @Override
    @SneakyThrows
    public WebClient buildWebClient(BasicClientProperties properties) {
        // Each call creates a new connection provider, so built clients never share a pool; the
        // request timeout is used as the TCP connect timeout.
        HttpClient httpClient = HttpClient.create(ConnectionProvider.create(properties.getConnectionProviderName(), properties.getMaxConnections()))
                .option(ChannelOption.CONNECT_TIMEOUT_MILLIS, properties.getRequestTimeoutMillis())
                .responseTimeout(Duration.ofMillis(properties.getResponseTimeoutMillis()))
                .doOnConnected(connection -> connection.addHandlerLast(new LogbookClientHandler(logbook)));
        var proxyConfig = properties.getProxyConfig();
        if (proxyConfig != null) {
            // Non-proxy hosts are joined with | into a single alternation pattern for Reactor
            // Netty.
            httpClient = httpClient.proxy(proxy -> proxy.type(ProxyProvider.Proxy.HTTP).host(proxyConfig.getProxyHost()).port(proxyConfig.getProxyPort())
                    .nonProxyHosts(proxyConfig.getNonProxyHosts() == null ? null : String.join("|", proxyConfig.getNonProxyHosts())));
        }
        var certificates = properties.getCertificates();
        if (certificates != null) {
            var keyStore = certificates.getKeyStore();
            var trustStore = certificates.getTrustStore();
            // Whenever certificates are configured, a key store and its private-key password must
            // be present; only the trust store may be omitted.
            var keyManagerFactory = KeyManagerFactory.getInstance("PKIX");
            keyManagerFactory.init(loadJks(keyStore.getBase64Jks(), keyStore.getPassword()), keyStore.getPkPassword().toCharArray());
            var trustManagerFactory = TrustManagerFactory.getInstance("PKIX");
            // Passing a null key store makes the trust factory use the JVM's default trust
            // anchors.
            trustManagerFactory.init(trustStore == null ? null : loadJks(trustStore.getBase64Jks(), trustStore.getPassword()));
            var sslContext = SslContextBuilder.forClient().keyManager(keyManagerFactory).trustManager(trustManagerFactory).build();
            httpClient = httpClient.secure(ssl -> ssl.sslContext(sslContext));
        }
        BasicTokenService tokenService = buildTokenService(properties);
        // Cloning keeps this client's connector, headers and filter off the shared builder bean.
        return webClientBuilder.clone()
                .clientConnector(new ReactorClientHttpConnector(httpClient))
                .defaultHeaders(headers -> Optional.ofNullable(properties.getFixedHeaders()).ifPresent(headers::setAll))
                .filter((request, next) -> tokenService.getToken()
                        .map(token -> ClientRequest.from(request).header("Authorization", tokenService.getTokenType() + " " + token).build())
                        .flatMap(authorized -> next.exchange(authorized)
                                .retryWhen(Retry.fixedDelay(properties.getNumRetries(), Duration.ofMillis(properties.getRetryWaitMillis())))))
                .build();
    }

    @Override
    public BasicTokenService buildTokenService(BasicClientProperties properties) {
        return new BasicTokenServiceImpl(properties.getTokenConfig());
    }

    /**
     * Decodes the Base64 text into JKS bytes; with a null password the store loads without an
     * integrity check.
     */
    private static KeyStore loadJks(String base64Jks, String password) throws Exception {
        KeyStore keyStore = KeyStore.getInstance("JKS");
        keyStore.load(new ByteArrayInputStream(Base64.getDecoder().decode(base64Jks)), password == null ? null : password.toCharArray());
        return keyStore;
    }
}
