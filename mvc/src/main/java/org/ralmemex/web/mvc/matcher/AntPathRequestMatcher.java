/*
 * Matches requests against one Ant-style pattern with a shared AntPathMatcher. The request path is
 * the servlet path plus any path info, and a leading slash is added when missing.
 */
package org.ralmemex.web.mvc.matcher;

import jakarta.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.springframework.util.AntPathMatcher;

/**
 * Ant 风格路径匹配器。不以 / 开头的路径按以 / 开头处理，因此 error/404.html 匹配 /**
 */
public class AntPathRequestMatcher implements RequestMatcher {

    private static final String SEPARATE = "/";

    private static final AntPathMatcher PATH_MATCHER = new AntPathMatcher();

    private final String pattern;

    private AntPathRequestMatcher(String pattern) {
        this.pattern = pattern;
    }

    public static AntPathRequestMatcher antMatcher(String pattern) {
        return new AntPathRequestMatcher(pattern);
    }

    @Override
    public boolean matches(HttpServletRequest request) {
        // getPathInfo can be null, and defaultString keeps "null" from being appended. For
        // example, servlet path /a with no path info gives /a.
        return matches(request.getServletPath() + StringUtils.defaultString(request.getPathInfo()));
    }

    @Override
    public boolean matches(String path) {
        return PATH_MATCHER.match(pattern, StringUtils.prependIfMissing(path, SEPARATE));
    }
}
