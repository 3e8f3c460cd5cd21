package org.ralmemex.web;

import org.ralmemex.web.template.FreeMarkerConfiguration;
import org.ralmemex.web.template.ThymeleafConfiguration;
import org.springframework.boot.autoconfigure.AutoConfiguration;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Import;
import org.springframework.context.annotation.PropertySource;
import org.springframework.security.config.annotation.web.configuration.EnableWebSecurity;

/**
 * Http Server Configuration for Cattle Framework
 *
 */

@AutoConfiguration
@EnableWebSecurity
@PropertySource("classpath:/org/ralmemex/web/web.properties")
@EnableConfigurationProperties(WebProperties.class)
@Import({ThymeleafConfiguration.class, FreeMarkerConfiguration.class})
public class WebAutoConfiguration {
}
