package org.galrira.client.basic.service.api;

import org.galrira.client.basic.model.BasicClientProperties;
import org.galrira.client.common.service.api.WebClientProvider;

/**
 * Provides {@link org.springframework.web.reactive.function.client.WebClient} instances with Basic authentication configured.
 */
public interface BasicWebClientProvider extends WebClientProvider<BasicClientProperties, BasicTokenService> {
}
