/*
 * Boots an auto-configured context with custom settings and checks five things. WebProperties
 * binds the settings. Directory locations gain a trailing slash. Template settings reach
 * FreeMarker's and Thymeleaf's own properties. The page-uses-template system property is set. The
 * module's web and tomcat property files join the environment.
 */
package org.ralmemex.web.configure;

import static org.assertj.core.api.Assertions.assertThat;

import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.junit.jupiter.api.Test;
import org.ralmemex.web.constants.WebConstants;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.autoconfigure.freemarker.FreeMarkerProperties;
import org.springframework.boot.autoconfigure.thymeleaf.ThymeleafProperties;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.core.env.ConfigurableEnvironment;

@SpringBootTest(properties = {
        "cattle.web.static-resources[0].static-path-pattern=/assets/**",
        "cattle.web.static-resources[0].directory-locations=classpath:/assets,classpath:/public/",
        "cattle.web.static-resources[0].max-age=1h",
        "cattle.web.template-resource.directory-location=classpath:/views/;classpath:/more-views",
        "cattle.web.template-resource.suffix=.tpl",
        "cattle.web.template-resource.encoding=ISO-8859-1",
        "cattle.web.template-resource.cache=false",
        "cattle.web.template-resource.props.request-context-attribute=rc",
        "cattle.web.template-resource.props.number-format=0.##",
        "cattle.web.allowed-http-methods=GET,PUT",
})
class WebAutoConfigurationTest {

    // SpringBootTest finds this nested configuration as the test's application. It declares no
    // beans, so every checked value comes from auto-configuration.
    @SpringBootConfiguration
    @EnableAutoConfiguration
    static class TestApplication {
    }

    @Autowired
    private WebProperties webProperties;

    @Autowired
    private FreeMarkerProperties freeMarkerProperties;

    @Autowired
    private ThymeleafProperties thymeleafProperties;

    @Autowired
    private ConfigurableEnvironment environment;

    @Test
    void bindsSettingsAndEndsDirectoryLocationsWithSeparator() {
        // Only index 0 is configured, so the first element is the one bound above.
        WebProperties.StaticResource staticResource = webProperties.getStaticResources().iterator().next();
        assertThat(staticResource.getStaticPathPattern()).isEqualTo("/assets/**");
        assertThat(staticResource.getDirectoryLocations()).containsExactly("classpath:/assets/", "classpath:/public/");
        assertThat(staticResource.getMaxAge()).isEqualTo(Duration.ofHours(1));
        // The semicolon-joined value stays one string, and only its last part gains the slash,
        // ending in classpath:/more-views/.
        assertThat(webProperties.getTemplateResource().getDirectoryLocation())
                .isEqualTo("classpath:/views/;classpath:/more-views/");
        assertThat(webProperties.getAllowedHttpMethods()).containsExactlyInAnyOrder("GET", "PUT");
    }

    @Test
    void appliesTemplateSettingsToFreeMarker() {
        // For FreeMarker the same value is split at the semicolon into separate loader paths, each
        // ending in a slash.
        assertThat(freeMarkerProperties.getTemplateLoaderPath())
                .containsExactly("classpath:/views/", "classpath:/more-views/");
        assertThat(freeMarkerProperties.getSuffix()).isEqualTo(".tpl");
        assertThat(freeMarkerProperties.getCharset()).isEqualTo(StandardCharsets.ISO_8859_1);
        assertThat(freeMarkerProperties.isCache()).isFalse();
        assertThat(freeMarkerProperties.getRequestContextAttribute()).isEqualTo("rc");
        // Props keys are written in kebab case. number-format reaches FreeMarker's settings as
        // number_format, while request-context-attribute maps to its own property.
        assertThat(freeMarkerProperties.getSettings()).containsEntry("number_format", "0.##");
        // The template setup sets a JVM-wide system property, which stays set for any later test
        // run in the same JVM.
        assertThat(System.getProperty(WebConstants.PAGE_USE_TEMPLATE)).isEqualTo("true");
    }

    @Test
    void appliesTemplateSettingsToThymeleaf() {
        // Thymeleaf takes a single prefix, so it receives the joined string unchanged.
        assertThat(thymeleafProperties.getPrefix()).isEqualTo("classpath:/views/;classpath:/more-views/");
        assertThat(thymeleafProperties.getSuffix()).isEqualTo(".tpl");
        assertThat(thymeleafProperties.getEncoding()).isEqualTo(StandardCharsets.ISO_8859_1);
        assertThat(thymeleafProperties.isCache()).isFalse();
    }

    @Test
    void loadsWebAndTomcatPropertyFiles() {
        // Property sources are matched by the names Spring gives classpath resources, so moving or
        // renaming either file breaks this check.
        assertThat(environment.getPropertySources().stream().map(source -> source.getName()))
                .contains("class path resource [org/ralmemex/web/configure/web.properties]",
                        "class path resource [org/ralmemex/web/configure/tomcat.properties]");
    }
}
