/*
 * After Spring initializes the FreeMarkerProperties bean, overwrites its loader paths, suffix,
 * charset and cache flag from the WebProperties template resource. It also applies a
 * request-context attribute and a number format when props carries them. Every other bean is
 * returned untouched. Only non-blank or non-null values replace FreeMarker's own, except the cache
 * flag, which is always copied. A blank suffix becomes ".ftl" in both objects, so the shared
 * WebProperties is modified too.
 */
package org.ralmemex.web.processor;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.ralmemex.web.configure.WebProperties;
import org.ralmemex.web.constants.FreeMarkerConstants;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.config.BeanPostProcessor;
import org.springframework.boot.autoconfigure.freemarker.FreeMarkerProperties;

/**
 * Applies the template settings of WebProperties to FreeMarkerProperties.
 */
public class FreeMarkerBeanPostProcessor implements BeanPostProcessor {

    private static final String DEFAULT_SUFFIX = ".ftl";

    private WebProperties webProperties;

    public FreeMarkerBeanPostProcessor(WebProperties webProperties) {
        this.webProperties = webProperties;
    }

    @Override
    public Object postProcessAfterInitialization(Object bean, String beanName) throws BeansException {
        if (bean instanceof FreeMarkerProperties) {
            WebProperties.TemplateResource templateResource = webProperties.getTemplateResource();
            FreeMarkerProperties freeMarkerProperties = (FreeMarkerProperties) bean;
            if (StringUtils.isNotBlank(templateResource.getDirectoryLocation())) {
                // With the default "classpath:/templates/" this gives a single path.
                // "classpath:/t/;file:/x/" gives two loader paths.
                freeMarkerProperties.setTemplateLoaderPath(templateResource.getDirectoryLocation().split(";"));
            }
            if (StringUtils.isNotBlank(templateResource.getSuffix())) {
                freeMarkerProperties.setSuffix(templateResource.getSuffix());
            } else {
                // Writing the default back makes ".ftl" what later readers of WebProperties see,
                // including a Thymeleaf processor that runs afterwards.
                templateResource.setSuffix(DEFAULT_SUFFIX);
                freeMarkerProperties.setSuffix(DEFAULT_SUFFIX);
            }
            if (templateResource.getEncoding() != null) {
                freeMarkerProperties.setCharset(templateResource.getEncoding());
            }
            // Copied unconditionally, because a boolean has no unset state. It defaults to true.
            freeMarkerProperties.setCache(templateResource.isCache());
            Map<String, String> props = templateResource.getProps();
            if (MapUtils.isNotEmpty(props)) {
                // Collects FreeMarker settings translated from props. setSettings is called only
                // if at least one setting was added.
                Map<String, String> settings = new HashMap<>(0);
                // A missing key or blank value leaves FreeMarker's request-context attribute
                // unchanged.
                if (props.containsKey(FreeMarkerConstants.REQUEST_CONTEXT_ATTRIBUTE)) {
                    String requestContextAttribute = props.get(FreeMarkerConstants.REQUEST_CONTEXT_ATTRIBUTE);
                    if (StringUtils.isNotBlank(requestContextAttribute)) {
                        freeMarkerProperties.setRequestContextAttribute(requestContextAttribute);
                    }
                }
                if (props.containsKey(FreeMarkerConstants.NUMBER_FORMAT)) {
                    String numberFormat = props.get(FreeMarkerConstants.NUMBER_FORMAT);
                    if (StringUtils.isNotBlank(numberFormat)) {
                        // The props key "number-format" maps to FreeMarker's "number_format"
                        // setting. For example, props {"number-format": "0.##"} gives settings
                        // {"number_format": "0.##"}.
                        settings.put("number_format", numberFormat);
                    }
                }
                if (MapUtils.isNotEmpty(settings)) {
                    freeMarkerProperties.setSettings(settings);
                }
            }
            // The same instance is returned, now modified.
            return freeMarkerProperties;
        }
        return bean;
    }
}
