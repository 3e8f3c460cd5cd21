/*
 * Spring configuration that imports FreeMarkerBeanPostProcessor only when both FreeMarker's
 * Configuration class and Spring's FreeMarkerConfigurationFactory are on the classpath, so
 * FreeMarker properties get rewritten from the web settings.
 */
package org.ralmemex.web.template;

import org.ralmemex.web.template.processor.FreeMarkerBeanPostProcessor;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.ui.freemarker.FreeMarkerConfigurationFactory;

@Configuration(proxyBeanMethods = false)
@ConditionalOnClass({freemarker.template.Configuration.class, FreeMarkerConfigurationFactory.class})
@Import(FreeMarkerBeanPostProcessor.class)
public class FreeMarkerConfiguration {

    public FreeMarkerConfiguration() {
        super();
    }

}
