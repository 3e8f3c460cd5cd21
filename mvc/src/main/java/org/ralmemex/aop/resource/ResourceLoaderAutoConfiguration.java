/*
 * Registers a single ResourceLoaderEnhancer built on the context's own ResourceLoader, which
 * SpringContext.getClassResourceLoader later looks up by type.
 */
package org.ralmemex.aop.resource;

import org.springframework.boot.autoconfigure.AutoConfiguration;
import org.springframework.context.annotation.Bean;
import org.springframework.core.io.ResourceLoader;

/**
 * 注册应用唯一的资源加载器
 */
@AutoConfiguration
public class ResourceLoaderAutoConfiguration {

    @Bean
    public ResourceLoaderEnhancer resourceLoaderEnhancer(ResourceLoader resourceLoader) {
        return new ResourceLoaderEnhancer(resourceLoader);
    }
}
