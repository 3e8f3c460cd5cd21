/*
 * Registers a URL rewrite filter on every request path, but only when the tuckey UrlRewriteFilter
 * class is on the classpath and cattle.web.urlrewrite.enabled is set to true. It is ordered before
 * WebMvcAutoConfiguration. The bean method copies WebUrlRewriteProperties into the registration's
 * init parameters and joins the rule lines into one text. UrlRewriteEnhancerFilter later reads
 * confPath from these parameters when it loads its rules.
 */
package org.ralmemex.web.extend;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.ralmemex.aop.resource.ResourceLoaderEnhancer;
import org.ralmemex.web.extend.filter.UrlRewriteEnhancerFilter;
import org.ralmemex.web.mvc.configure.WebMvcAutoConfiguration;
import org.springframework.boot.autoconfigure.AutoConfiguration;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.boot.web.servlet.FilterRegistrationBean;
import org.springframework.context.annotation.Bean;

/**
 * Both conditions must hold. Because matchIfMissing is false, leaving the enabled property out
 * registers no filter.
 */
@ConditionalOnClass(name = "org.tuckey.web.filters.urlrewrite.UrlRewriteFilter")
@ConditionalOnProperty(prefix = "cattle.web.urlrewrite", name = "enabled", matchIfMissing = false)
@AutoConfiguration(before = WebMvcAutoConfiguration.class)
@EnableConfigurationProperties(WebUrlRewriteProperties.class)
public class WebUrlRewriteAutoConfiguration {

    @Bean
    public FilterRegistrationBean<UrlRewriteEnhancerFilter> urlRewriteFilterRegistrationBean(ResourceLoaderEnhancer resourceLoader,
                                                                                   WebUrlRewriteProperties rewriteProperties) {
        FilterRegistrationBean<UrlRewriteEnhancerFilter> registrationBean = new FilterRegistrationBean<>();
        registrationBean.setFilter(new UrlRewriteEnhancerFilter(resourceLoader));
        registrationBean.addUrlPatterns("/*");

        //urlRewrite各属性赋值
        registrationBean.addInitParameter("confPath", rewriteProperties.getConfPath() != null ? rewriteProperties.getConfPath() : "");
        // As with confPath, a null property is passed as an empty string. For confPath, that blank
        // value makes the filter fall back to classpath:/urlrewrite.xml.
        registrationBean.addInitParameter("statusPath", rewriteProperties.getStatusPath() != null ? rewriteProperties.getStatusPath() : "");
        registrationBean.addInitParameter("statusEnabled", String.valueOf(rewriteProperties.isStatusEnabled()));
        registrationBean.addInitParameter("statusEnabledOnHosts", rewriteProperties.getStatusEnabledOnHosts() != null ? rewriteProperties.getStatusEnabledOnHosts() : "");
        registrationBean.addInitParameter("allowConfSwapViaHttp", String.valueOf(rewriteProperties.isAllowConfSwapViaHttp()));

        // Builds modRewriteConfText by skipping blank entries, trimming the rest and putting a
        // newline only between kept entries. For example, {" RewriteRule ^/a$ /b ", ""} yields
        // "RewriteRule ^/a$ /b" with no trailing newline.
        StringBuilder stringBuilder = new StringBuilder();
        if (CollectionUtils.isNotEmpty(rewriteProperties.getModRewriteConf())) {
            // Line order follows the set's iteration order.
            for (String modRewriteConf : rewriteProperties.getModRewriteConf()) {
                if (StringUtils.isBlank(modRewriteConf)) {
                    continue;
                }
                if (!stringBuilder.isEmpty()) {
                    stringBuilder.append('\n');
                }
                stringBuilder.append(StringUtils.trim(modRewriteConf));
            }
        }
        // A null set, an empty set or a set of only blank entries gives an empty string here.
        registrationBean.addInitParameter("modRewriteConfText", stringBuilder.toString());
        return registrationBean;
    }

}
