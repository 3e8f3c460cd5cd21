/*
 * Applies the template section of WebProperties to Spring Boot's ThymeleafProperties bean after it
 * is initialised, in the same way as the FreeMarker post-processor. It differs in taking the
 * directory as a single prefix and in using ".html" as the default suffix. Other beans, and
 * ThymeleafProperties when no template section exists, pass through untouched.
 */
package org.ralmemex.web.processor;

import org.apache.commons.lang3.StringUtils;
import org.ralmemex.web.WebProperties;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.config.BeanPostProcessor;
import org.springframework.boot.autoconfigure.thymeleaf.ThymeleafProperties;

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
            if (templateResource == null) {
                return bean;
            }

            ThymeleafProperties thymeleafProperties = (ThymeleafProperties) bean;

            // 设置模板目录
            if (StringUtils.isNotBlank(templateResource.getDirectoryLocation())) {
                // The location is used verbatim as the prefix and is not split on semicolons; a
                // view "index" with prefix "classpath:/views/" resolves to
                // "classpath:/views/index.html".
                thymeleafProperties.setPrefix(templateResource.getDirectoryLocation());
            }

            // 设置后缀名
            if (StringUtils.isNotBlank(templateResource.getSuffix())) {
                thymeleafProperties.setSuffix(templateResource.getSuffix());
            } else {
                // The default is written back so that WebProperties reports the suffix actually in
                // use.
                templateResource.setSuffix(DEFAULT_SUFFIX);
                thymeleafProperties.setSuffix(DEFAULT_SUFFIX);
            }

            // 设置编码格式
            if (templateResource.getEncoding() != null) {
                thymeleafProperties.setEncoding(templateResource.getEncoding());
            }

            // 设置是否启用模版缓存
            thymeleafProperties.setCache(templateResource.isCache());

            return thymeleafProperties;
        }

        return bean;
    }

}
