/*
 * Plugs framework settings into Spring MVC. During MVC setup, addArgumentResolvers creates every
 * class that the reflection index reports as annotated with MethodArgumentResolver and appends it
 * to the resolver list. addResourceHandlers turns each configured static resource into a resource
 * handler, with a Cache-Control value built from its max age and flag settings. The only state is
 * the WebProperties given at construction, which both methods read when Spring calls them.
 */
package org.ralmemex.web.mvc.configure;

import java.time.Duration;
import java.util.List;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.ralmemex.aop.reflections.ReflectionsFactory;
import org.ralmemex.aop.utils.SimpleReflectUtils;
import org.ralmemex.exception.CommonException;
import org.ralmemex.exception.ExceptionWrapUtils;
import org.ralmemex.web.annotation.MethodArgumentResolver;
import org.ralmemex.web.configure.WebProperties;
import org.springframework.http.CacheControl;
import org.springframework.web.method.support.HandlerMethodArgumentResolver;
import org.springframework.web.servlet.config.annotation.ResourceHandlerRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

/**
 * WebMvc 配置
 *
 */
class CattleWebMvcConfigurer implements WebMvcConfigurer {

    private final WebProperties webProperties;

    /**
     * 构造函数
     *
     * @param webProperties Web 属性
     */
    public CattleWebMvcConfigurer(WebProperties webProperties) {
        this.webProperties = webProperties;
    }

    @Override
    public void addArgumentResolvers(List<HandlerMethodArgumentResolver> resolvers) {
        // Each annotated class is cast to HandlerMethodArgumentResolver, so an annotated class
        // that does not implement it fails with ClassCastException. A CommonException from
        // instantiation is rethrown through ExceptionWrapUtils and stops the remaining
        // registrations.
        Set<Class<?>> methodArgumentResolverClasses = ReflectionsFactory.getTypesAnnotatedWith(MethodArgumentResolver.class);
        if (CollectionUtils.isNotEmpty(methodArgumentResolverClasses)) {
            methodArgumentResolverClasses.forEach(methodArgumentResolverClass -> {
                try {
                    resolvers.add((HandlerMethodArgumentResolver) SimpleReflectUtils.instance(methodArgumentResolverClass));
                } catch (CommonException e) {
                    throw ExceptionWrapUtils.wrapRuntime(e);
                }
            });
        }
    }

    @Override
    public void addResourceHandlers(ResourceHandlerRegistry registry) {
        Set<WebProperties.StaticResource> staticResources = webProperties.getStaticResources();
        // Entries with a blank path pattern or no directory locations are skipped without error.
        staticResources.stream().forEachOrdered(staticResource -> {
            if (StringUtils.isNotBlank(staticResource.getStaticPathPattern())
                    && ArrayUtils.isNotEmpty(staticResource.getDirectoryLocations())) {
                CacheControl cacheControl = null;
                boolean cacheParas = true;
                // Only whole seconds are examined: Duration.ofMillis(500) has getSeconds() of 0
                // and takes the no-cache or no-store branch. A null or negative max age leaves
                // cacheControl null, so it becomes an empty header below.
                Duration maxAge = staticResource.getMaxAge();
                if (maxAge != null) {
                    if (maxAge.getSeconds() > 0) {
                        cacheControl = CacheControl.maxAge(maxAge);
                        if (staticResource.isMustRevalidate()) {
                            cacheControl = cacheControl.mustRevalidate();
                        }
                    } else if (maxAge.getSeconds() == 0) {
                        if (staticResource.isNoStore()) {
                            cacheControl = CacheControl.noStore();
                            // Example: maxAge 0 with noStore true yields only no-store, even when
                            // cachePublic is also set, because cacheParas is cleared here.
                            cacheParas = false;
                        } else {
                            cacheControl = CacheControl.noCache();
                        }
                    }
                }
                if (cacheControl == null) {
                    cacheControl = CacheControl.empty();
                }
                // Example: maxAge 3600 seconds with mustRevalidate and cachePublic yields
                // max-age=3600, must-revalidate and public. If both private and public flags are
                // set, both directives are added, since nothing here makes them exclusive.
                if (cacheParas) {
                    if (staticResource.isCachePrivate()) {
                        cacheControl = cacheControl.cachePrivate();
                    }
                    if (staticResource.isCachePublic()) {
                        cacheControl = cacheControl.cachePublic();
                    }
                    if (staticResource.isNoTransform()) {
                        cacheControl = cacheControl.noTransform();
                    }
                }

                registry.addResourceHandler(staticResource.getStaticPathPattern())
                        .addResourceLocations(staticResource.getDirectoryLocations())
                        .setCacheControl(cacheControl);
            }
        });
    }
}
