/*
 * Copies the template section of WebProperties onto Spring Boot's FreeMarkerProperties bean after
 * that bean is initialised, so the application's own settings override or fill in FreeMarker's.
 * Every other bean passes through unchanged, and so does FreeMarkerProperties when no template
 * section is configured. When no suffix is given, the default suffix is also written back into the
 * template section.
 */
package org.ralmemex.web.processor;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.ralmemex.web.WebProperties;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.config.BeanPostProcessor;
import org.springframework.boot.autoconfigure.freemarker.FreeMarkerProperties;

public class FreeMarkerBeanPostProcessor implements BeanPostProcessor {

    private static final String DEFAULT_SUFFIX = ".ftl";

    private WebProperties webProperties;

    public FreeMarkerBeanPostProcessor(WebProperties webProperties) {
        this.webProperties = webProperties;
    }

    @Override
    public Object postProcessAfterInitialization(Object bean, String beanName) throws BeansException {
        // The instanceof check is false for a null bean, so null falls through to the final
        // return.
        if (bean instanceof FreeMarkerProperties) {
            WebProperties.TemplateResource templateResource = webProperties.getTemplateResource();
            if (templateResource == null) {
                return bean;
            }

            FreeMarkerProperties freeMarkerProperties = (FreeMarkerProperties) bean;

            // 设置模板文件路径路径
            if (StringUtils.isNotBlank(templateResource.getDirectoryLocation())) {
                // Several directories may be listed with semicolons between them, e.g.
                // "classpath:/a;file:/b" becomes two loader paths.
                freeMarkerProperties.setTemplateLoaderPath(templateResource.getDirectoryLocation().split(";"));
            }

            // 设置后缀名
            if (StringUtils.isNotBlank(templateResource.getSuffix())) {
                freeMarkerProperties.setSuffix(templateResource.getSuffix());
            } else {
                // The default is stored back into WebProperties so that later readers of the
                // template section see ".ftl" rather than a blank suffix.
                templateResource.setSuffix(DEFAULT_SUFFIX);
                freeMarkerProperties.setSuffix(DEFAULT_SUFFIX);
            }

            // 设置字符集或编码格式
            if (templateResource.getEncoding() != null) {
                freeMarkerProperties.setCharset(templateResource.getEncoding());
            }

            // 设置是否启用模版缓存
            freeMarkerProperties.setCache(templateResource.isCache());

            // 设置其他可选参数
            Map<String, String> props = templateResource.getProps();
            if (MapUtils.isNotEmpty(props)) {
                // This collects FreeMarker engine settings; number-format is the only prop
                // translated, to FreeMarker's underscore name number_format, and other prop keys
                // are ignored.
                Map<String, String> settings = new HashMap<>(0);

                // 设置request-context-attribute的值
                if (props.containsKey("request-context-attribute")) {
                    String requestContextAttribute = props.get("request-context-attribute");
                    if (StringUtils.isNotBlank(requestContextAttribute)) {
                        freeMarkerProperties.setRequestContextAttribute(requestContextAttribute);
                    }
                }

                // 设置number-format的值
                if (props.containsKey("number-format")) {
                    String numberFormat = props.get("number-format");
                    if (StringUtils.isNotBlank(numberFormat)) {
                        settings.put("number_format", numberFormat);
                    }
                }

                // 设置settings的值
                if (MapUtils.isNotEmpty(settings)) {
                    // This is called only when at least one setting was collected, so an empty map
                    // is never passed in.
                    freeMarkerProperties.setSettings(settings);
                }
            }

            // The same instance is returned, modified in place.
            return freeMarkerProperties;
        }

        return bean;
    }

}
