package org.ralmemex.aop.resource;

import java.io.IOException;

import org.springframework.core.io.ResourceLoader;

/**
 * 资源加载器，路径及目录均为 Spring 资源位置（如 classpath:/static/、file:...）；找不到资源时返回 null
 */
public class ResourceLoaderEnhancer {

    private final ResourceLoader resourceLoader;

    public ResourceLoaderEnhancer(ResourceLoader resourceLoader) {
        this.resourceLoader = resourceLoader;
    }

    /**
     * @param path 资源位置
     * @return 存在的资源，否则 null
     */
    public ResourceEnhancer getResource(String path) {
        org.springframework.core.io.Resource resource = resourceLoader.getResource(path);
        return resource.exists() ? new ResourceEnhancer(resource) : null;
    }

    /**
     * @param locations 目录位置，依次查找
     * @param path      相对目录的路径
     * @return 第一个存在该路径的目录中的资源，否则 null
     */
    public ResourceEnhancer getResource(String[] locations, String path) {
        return getResource(locations, path, false);
    }

    /**
     * @param locations 目录位置，依次查找
     * @param path      相对目录的路径
     * @param readable  是否要求资源可读（目录不可读）
     * @return 第一个满足条件的资源，否则 null
     */
    public ResourceEnhancer getResource(String[] locations, String path, boolean readable) {
        for (String location : locations) {
            try {
                org.springframework.core.io.Resource resource = resourceLoader.getResource(location).createRelative(path);
                if (resource.exists() && (!readable || resource.isReadable())) {
                    return new ResourceEnhancer(resource);
                }
            } catch (IOException e) {
                // 该目录无法解析此路径，继续查找下一个目录
            }
        }
        return null;
    }
}
