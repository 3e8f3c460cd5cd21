/*
 * Registers a bean post-processor for each template engine whose classes are on the classpath;
 * each processor copies the template settings from WebProperties into that engine's Spring Boot
 * properties. Loads web.properties as a property source and binds WebProperties, which both
 * factory methods receive. Each factory method also sets the JVM system property named by
 * WebConstants.PAGE_USE_TEMPLATE. The flag is therefore process-wide, and it is set if either
 * engine is present.
 */
package org.ralmemex.web.configure;

import freemarker.template.Configuration;

import org.apache.commons.lang3.BooleanUtils;
import org.ralmemex.web.constants.WebConstants;
import org.ralmemex.web.processor.FreeMarkerBeanPostProcessor;
import org.ralmemex.web.processor.ThymeleafBeanPostProcessor;
import org.springframework.boot.autoconfigure.AutoConfiguration;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.PropertySource;
import org.springframework.ui.freemarker.FreeMarkerConfigurationFactory;
import org.thymeleaf.spring6.SpringTemplateEngine;
import org.thymeleaf.templatemode.TemplateMode;

@AutoConfiguration
@PropertySource("classpath:/org/ralmemex/web/configure/web.properties")
@EnableConfigurationProperties(WebProperties.class)
public class WebAutoConfiguration {

    @Bean
    @ConditionalOnClass({ Configuration.class, FreeMarkerConfigurationFactory.class })
    public FreeMarkerBeanPostProcessor freeMarkerBeanPostProcessor(WebProperties webProperties) {
        // BooleanUtils.toStringTrueFalse(true) yields "true". The property is set only when the
        // container calls this factory method, not when the class loads.
        System.setProperty(WebConstants.PAGE_USE_TEMPLATE, BooleanUtils.toStringTrueFalse(true));
        return new FreeMarkerBeanPostProcessor(webProperties);
    }

    @Bean
    @ConditionalOnClass({ TemplateMode.class, SpringTemplateEngine.class })
    public ThymeleafBeanPostProcessor thymeleafBeanPostProcessor(WebProperties webProperties) {
        System.setProperty(WebConstants.PAGE_USE_TEMPLATE, BooleanUtils.toStringTrueFalse(true));
        return new ThymeleafBeanPostProcessor(webProperties);
    }

}
