/*
 * Registers one BasicWebClientProvider bean built from the context's WebClient.Builder and
 * Logbook, and enables binding of the galrira.webclient properties that describe each Basic-auth
 * client.
 */
package org.galrira.client.basic.config;

import org.galrira.client.basic.model.BasicAuthClients;
import org.galrira.client.basic.service.api.BasicWebClientProvider;
import org.galrira.client.basic.service.impl.BasicWebClientProviderImpl;
import org.springframework.boot.autoconfigure.AutoConfiguration;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.web.reactive.function.client.WebClient;
import org.zalando.logbook.Logbook;
import org.zalando.logbook.autoconfigure.LogbookAutoConfiguration;

/**
 * Running after Logbook's auto-configuration lets the Logbook bean injected below be defined
 * first.
 */
@AutoConfiguration(after = LogbookAutoConfiguration.class)
@EnableConfigurationProperties(BasicAuthClients.class)
public class BasicWebClientProviderAutoConfiguration {

    @Bean
    public BasicWebClientProvider basicWebClientProvider(WebClient.Builder webClientBuilder, Logbook logbook) {
        return new BasicWebClientProviderImpl(webClientBuilder, logbook);
    }

}
