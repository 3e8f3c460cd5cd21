/*
 * After Spring initializes the ThymeleafProperties bean, copies the WebProperties template
 * resource into it: the directory location as prefix, plus the suffix, encoding and cache flag.
 * Other beans pass through unchanged. A blank suffix becomes ".html" and is written back into
 * WebProperties as well.
 */
package org.ralmemex.web.processor;

import org.apache.commons.lang3.StringUtils;
import org.ralmemex.web.configure.WebProperties;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.config.BeanPostProcessor;
import org.springframework.boot.autoconfigure.thymeleaf.ThymeleafProperties;

/**
 * Applies the template settings of WebProperties to ThymeleafProperties.
 */
public class ThymeleafBeanPostProcessor implements BeanPostProcessor {

    private static final String DEFAULT_SUFFIX = ".html";
    
    private WebProperties webProperties;

    public ThymeleafBeanPostProcessor(WebProperties webProperties) {
        this.webProperties = webProperties;
    }

    @Override
    public Object postProcessAfterInitialization(Object bean, String beanName) throws BeansException {
        if (bean instanceof ThymeleafProperties) {
            WebProperties.TemplateResource templateResource = webProperties.getTemplateResource();
            ThymeleafProperties thymeleafProperties = (ThymeleafProperties) bean;
            if (StringUtils.isNotBlank(templateResource.getDirectoryLocation())) {
                // The whole location string becomes the prefix, with no ";" split. Its trailing
                // "/" from afterPropertiesSet separates it from the view name placed between
                // prefix and suffix.
                thymeleafProperties.setPrefix(templateResource.getDirectoryLocation());
            }
            if (StringUtils.isNotBlank(templateResource.getSuffix())) {
                thymeleafProperties.setSuffix(templateResource.getSuffix());
            } else {
                // Writing back means a FreeMarker processor that runs afterwards sees ".html" as
                // the configured suffix.
                templateResource.setSuffix(DEFAULT_SUFFIX);
                thymeleafProperties.setSuffix(DEFAULT_SUFFIX);
            }
            if (templateResource.getEncoding() != null) {
                thymeleafProperties.setEncoding(templateResource.getEncoding());
            }
            // Always copied. It defaults to true.
            thymeleafProperties.setCache(templateResource.isCache());
            return thymeleafProperties;
        }
        return bean;
    }
}
