/*
 * Registers a post-processor that copies the application's template settings onto Spring Boot's
 * FreeMarker properties, but only when both FreeMarker classes are on the classpath.
 */
package org.ralmemex.web;

import org.apache.commons.lang3.BooleanUtils;
import org.ralmemex.web.processor.FreeMarkerBeanPostProcessor;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.ui.freemarker.FreeMarkerConfigurationFactory;

@Configuration(proxyBeanMethods = false)    // 保证每次生成的对象都是一个新的，默认是true
@ConditionalOnClass({freemarker.template.Configuration.class, FreeMarkerConfigurationFactory.class}) // 在类路径存在freemarker.template.Configuration、FreeMarkerConfigurationFactory类型时成立
public class FreeMarkerConfiguration {

    @Bean
    public FreeMarkerBeanPostProcessor freeMarkerBeanPostProcessor(WebProperties webProperties) {
        // The system property is set as a side effect of creating this bean, so it exists only
        // when this configuration is active; toStringTrueFalse(true) yields the string "true".
        System.setProperty("page-use-template", BooleanUtils.toStringTrueFalse(true));
        return new FreeMarkerBeanPostProcessor(webProperties);
    }
}
