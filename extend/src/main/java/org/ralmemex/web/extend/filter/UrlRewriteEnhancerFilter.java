/*
 * Extends the tuckey UrlRewriteFilter so its rule file is read through a ResourceLoaderEnhancer
 * from a location string such as the classpath default. loadUrlRewriter builds one UrlRewriter
 * from that resource and stores it. getUrlRewriter returns the stored instance when present and
 * otherwise defers to the parent. destroyUrlRewriter releases it.
 */
package org.ralmemex.web.extend.filter;

import jakarta.servlet.FilterChain;
import jakarta.servlet.FilterConfig;
import jakarta.servlet.ServletException;
import jakarta.servlet.ServletRequest;
import jakarta.servlet.ServletResponse;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.lang3.StringUtils;
import org.ralmemex.aop.resource.ResourceEnhancer;
import org.ralmemex.aop.resource.ResourceLoaderEnhancer;
import org.tuckey.web.filters.urlrewrite.Conf;
import org.tuckey.web.filters.urlrewrite.UrlRewriteFilter;
import org.tuckey.web.filters.urlrewrite.UrlRewriter;

public class UrlRewriteEnhancerFilter extends UrlRewriteFilter {

    /**
     * Stays null until loadUrlRewriter finds a resource, and stays null if no resource is
     * returned.
     */
    private UrlRewriter urlRewriter;
    private final ResourceLoaderEnhancer resourceLoader;

    public UrlRewriteEnhancerFilter(ResourceLoaderEnhancer resourceLoader) {
        this.resourceLoader = resourceLoader;
    }

    @Override
    protected void loadUrlRewriter(FilterConfig filterConfig) throws ServletException {
        // A missing or blank confPath falls back to classpath:/urlrewrite.xml. Otherwise
        // whitespace is trimmed, so " classpath:/rules.xml " becomes "classpath:/rules.xml".
        String confPathStr = filterConfig.getInitParameter("confPath");
        if (StringUtils.isNotBlank(confPathStr)) {
            confPathStr = StringUtils.trim(confPathStr);
        } else {
            confPathStr = "classpath:/urlrewrite.xml";
        }

        ResourceEnhancer resource = resourceLoader.getResource(confPathStr);
        // A null resource leaves urlRewriter unset, so requests go to the parent's getUrlRewriter.
        if (null != resource) {
            // The stream is closed after Conf has read it. An IOException is rethrown as
            // ServletException, so filter initialisation fails.
            try (InputStream inputStream = resource.getInputStream()) {
                Conf conf = new Conf(filterConfig.getServletContext(), inputStream, resource.getFileName(), "");
                this.urlRewriter = new UrlRewriter(conf);
            } catch (IOException e) {
                throw new ServletException(e);
            }
        }
    }

    @Override
    protected UrlRewriter getUrlRewriter(ServletRequest request, ServletResponse response, FilterChain chain) {
        // Prefers the rewriter built from the resource loader over the parent's.
        if (this.urlRewriter != null) {
            return urlRewriter;
        }
        return super.getUrlRewriter(request, response, chain);
    }

    @Override
    protected void destroyUrlRewriter() {
        // Nothing is released when no rewriter was loaded.
        if (this.urlRewriter != null) {
            this.urlRewriter.destroy();
        }
    }

}
