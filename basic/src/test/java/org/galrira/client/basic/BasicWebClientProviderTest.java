/*
 * Starts a Spring Boot context from properties under one client prefix and drives the WebClient it
 * builds against a local Reactor Netty server. The server records each request's method, URI,
 * Authorization and X-Env headers. A second test checks that invalid client properties make
 * context startup fail.
 */
package org.galrira.client.basic;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import java.time.Duration;

import org.galrira.client.basic.model.BasicAuthClients;
import org.galrira.client.basic.service.api.BasicWebClientProvider;
import org.junit.jupiter.api.Test;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.test.context.runner.ApplicationContextRunner;
import org.springframework.context.ApplicationContext;

import reactor.core.publisher.Mono;
import reactor.netty.http.server.HttpServer;

class BasicWebClientProviderTest {

    private static final String CLIENT = "galrira.webclient.basic.c.";

    @EnableAutoConfiguration
    static class Application {
    }

    /**
     * Baseline client c uses UTF-8 Basic credentials with a non-ASCII password, a 500 ms response
     * timeout and a 10 ms wait between retries.
     */
    private final ApplicationContextRunner runner = new ApplicationContextRunner().withUserConfiguration(Application.class)
            .withPropertyValues(CLIENT + "connection-provider-name=c", CLIENT + "token-config.username=user", CLIENT + "token-config.password=pässword",
                    CLIENT + "token-config.charset=UTF-8", CLIENT + "response-timeout-millis=500", CLIENT + "retry-wait-millis=10");

    private static void get(ApplicationContext context, String url) {
        // Builds a fresh WebClient for client c on each call and blocks up to 9 seconds for the
        // bodiless response.
        context.getBean(BasicWebClientProvider.class).buildWebClient(context.getBean(BasicAuthClients.class).getBasic().get("c"))
                .get().uri(url).retrieve().toBodilessEntity().block(Duration.ofSeconds(9));
    }

    @Test
    void sendsBasicAuthAndFixedHeadersRetriesAndUsesProxy() {
        // StringBuffer is used because the server handler appends from Netty threads.
        StringBuffer received = new StringBuffer();
        int port = HttpServer.create().host("127.0.0.1").port(0).handle((request, response) -> {
            var headers = request.requestHeaders();
            received.append(request.method() + " " + request.uri() + " " + headers.get("Authorization") + " " + headers.get("X-Env") + "\n");
            // /slow never answers, so every attempt ends at the response timeout and is retried.
            return request.uri().equals("/slow") ? Mono.never() : response.send();
        }).bindNow().port();
        runner.withPropertyValues(CLIENT + "fixed-headers.X-Env=test", CLIENT + "proxy-config.proxy-host=127.0.0.1",
                CLIENT + "proxy-config.proxy-port=" + port, CLIENT + "proxy-config.non-proxy-hosts=localhost,127.0.0.1").run(context -> {
            get(context, "http://127.0.0.1:" + port);
            // The expected text counts four /slow requests: one attempt plus three retries.
            assertThatThrownBy(() -> get(context, "http://127.0.0.1:" + port + "/slow")).hasMessageContaining("Retries exhausted");
            get(context, "http://galrira.test/path");
            String headers = " Basic dXNlcjpww6Rzc3dvcmQ= test\n";
            assertThat(received.toString())
                    .isEqualTo("GET /" + headers + ("GET /slow" + headers).repeat(4) + "CONNECT galrira.test:80 null null\nGET /path" + headers);
        });
    }

    @Test
    void invalidClientStopsTheContext() {
        // An empty password is expected to fail field validation of the token config.
        runner.withPropertyValues(CLIENT + "token-config.password=").run(context ->
                assertThat(context.getStartupFailure()).hasStackTraceContaining("token-config' on field 'password'"));
        // Combining a proxy with a client key store is expected to abort startup.
        runner.withPropertyValues(CLIENT + "proxy-config.proxy-host=p", CLIENT + "proxy-config.proxy-port=1",
                CLIENT + "certificates.key-store.base64-jks=j", CLIENT + "certificates.key-store.pk-password=p").run(context ->
                assertThat(context.getStartupFailure()).hasRootCauseMessage("Proxy is not supported for mutual TLS connection."));
    }
}
