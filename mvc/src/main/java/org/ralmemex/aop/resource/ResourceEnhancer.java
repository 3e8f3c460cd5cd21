/*
 * Wraps a Spring resource behind the Resource interface. It turns an IOException on open into
 * UncheckedIOException, so callers need no checked handling.
 */
package org.ralmemex.aop.resource;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;

/**
 * 对 Spring 资源的封装，读取失败时抛出运行时异常
 */
public class ResourceEnhancer implements Resource {

    private final org.springframework.core.io.Resource resource;

    public ResourceEnhancer(org.springframework.core.io.Resource resource) {
        this.resource = resource;
    }

    @Override
    public InputStream getInputStream() {
        try {
            return resource.getInputStream();
        } catch (IOException e) {
            // The original IOException stays reachable as the cause.
            throw new UncheckedIOException(e);
        }
    }

    public String getFileName() {
        // Spring's getFilename returns null for resources that have no file name.
        return resource.getFilename();
    }
}
