/*
 * Binds settings under the "cattle.web" prefix and normalises the static resource mappings once
 * Spring has finished binding. Spring calls afterPropertiesSet after setting the fields. It drops
 * unusable static resource entries and folds entries that share a URL pattern into one. When
 * defaultStaticResource is on, it also adds the built-in classpath mappings and a default
 * TemplateResource. It then replaces staticResources with an unmodifiable list, so code reading
 * getStaticResources after startup cannot add or remove entries.
 */
package org.ralmemex.web;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.ralmemex.web.matcher.AntPathRequestMatcher;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.http.HttpMethod;

/**
 * Base Properties for Cattle Framework
 *
 */

@ConfigurationProperties("cattle.web")
public class WebProperties implements InitializingBean {

    private static final String[] CLASSPATH_RESOURCE_LOCATIONS = new String[]{"classpath:/META-INF/resources/",
            "classpath:/resources/", "classpath:/static/", "classpath:/public/"};

    private ErrorPage errorPage;
    private boolean defaultStaticResource = true;
    private StaticResourceCache staticResourceCache;
    /**
     * Starts empty rather than null, and after initialisation holds the merged, unmodifiable list
     * instead of the entries as bound.
     */
    private List<StaticResource> staticResources = new ArrayList<>();
    /**
     * Stays null when defaultStaticResource is false and no template settings were bound, so
     * readers must handle null.
     */
    private TemplateResource templateResource;
    /**
     * Holds method names as the upper-case strings produced by HttpMethod.name(); by default only
     * POST and GET.
     */
    private Set<String> allowedHttpMethods = new HashSet<>(Arrays.asList(HttpMethod.POST.name(), HttpMethod.GET.name()));
    private Set<String> securityIgnorePaths;
    private Set<String> securityIgnoreStaticResourcePaths;

    public StaticResourceCache getStaticResourceCache() {
        return staticResourceCache;
    }

    public void setStaticResourceCache(StaticResourceCache staticResourceCache) {
        this.staticResourceCache = staticResourceCache;
    }

    public List<StaticResource> getStaticResources() {
        return staticResources;
    }

    public void setStaticResources(List<StaticResource> staticResources) {
        this.staticResources = staticResources;
    }

    public Set<String> getSecurityIgnoreStaticResourcePaths() {
        return securityIgnoreStaticResourcePaths;
    }

    public void setSecurityIgnoreStaticResourcePaths(Set<String> securityIgnoreStaticResourcePaths) {
        this.securityIgnoreStaticResourcePaths = securityIgnoreStaticResourcePaths;
    }

    public ErrorPage getErrorPage() {
        return errorPage;
    }

    public void setErrorPage(ErrorPage errorPage) {
        this.errorPage = errorPage;
    }

    public boolean isDefaultStaticResource() {
        return defaultStaticResource;
    }

    public void setDefaultStaticResource(boolean defaultStaticResource) {
        this.defaultStaticResource = defaultStaticResource;
    }

    public TemplateResource getTemplateResource() {
        return templateResource;
    }

    public void setTemplateResource(TemplateResource templateResource) {
        this.templateResource = templateResource;
    }

    public Set<String> getAllowedHttpMethods() {
        return allowedHttpMethods;
    }

    public void setAllowedHttpMethods(Set<String> allowedHttpMethods) {
        this.allowedHttpMethods = allowedHttpMethods;
    }

    public Set<String> getSecurityIgnorePaths() {
        return securityIgnorePaths;
    }

    public void setSecurityIgnorePaths(Set<String> securityIgnorePaths) {
        this.securityIgnorePaths = securityIgnorePaths;
    }

    /**
     * Groups a default page with a map from integer HTTP status code to page; both stay null
     * unless bound.
     */
    public static class ErrorPage {

        private String defaultPage;
        private Map<Integer, String> statusCodePages;

        public String getDefaultPage() {
            return defaultPage;
        }

        public void setDefaultPage(String defaultPage) {
            this.defaultPage = defaultPage;
        }

        public Map<Integer, String> getStatusCodePages() {
            return statusCodePages;
        }

        public void setStatusCodePages(Map<Integer, String> statusCodePages) {
            this.statusCodePages = statusCodePages;
        }
    }

    /**
     * Holds cache settings for static resources. The defaults are a seven-day max age, private and
     * not public, must-revalidate, no-transform, and storing allowed.
     */
    public static class StaticResourceCache {

        private Duration maxAge = Duration.ofDays(7);
        private boolean cachePublic = false;
        private boolean cachePrivate = true;
        private boolean mustRevalidate = true;
        private boolean noStore = false;
        private boolean noTransform = true;

        public Duration getMaxAge() {
            return maxAge;
        }

        public void setMaxAge(Duration maxAge) {
            this.maxAge = maxAge;
        }

        public boolean isCachePublic() {
            return cachePublic;
        }

        public void setCachePublic(boolean cachePublic) {
            this.cachePublic = cachePublic;
        }

        public boolean isCachePrivate() {
            return cachePrivate;
        }

        public void setCachePrivate(boolean cachePrivate) {
            this.cachePrivate = cachePrivate;
        }

        public boolean isMustRevalidate() {
            return mustRevalidate;
        }

        public void setMustRevalidate(boolean mustRevalidate) {
            this.mustRevalidate = mustRevalidate;
        }

        public boolean isNoStore() {
            return noStore;
        }

        public void setNoStore(boolean noStore) {
            this.noStore = noStore;
        }

        public boolean isNoTransform() {
            return noTransform;
        }

        public void setNoTransform(boolean noTransform) {
            this.noTransform = noTransform;
        }
    }

    public static class StaticResource {

        /**
         * Built lazily from urlPattern on the first getRequestMatcher call and then reused;
         * setUrlPattern does not clear it, so a pattern changed later keeps the earlier matcher.
         */
        private AntPathRequestMatcher requestMatcher;
        private String urlPattern;
        private Set<String> directoryLocations;

        /**
         * The given set is kept as it is, and mergeStaticResource later adds locations into the
         * set it created itself.
         */
        public StaticResource(String urlPattern, Set<String> directoryLocations) {
            this.urlPattern = urlPattern;
            this.directoryLocations = directoryLocations;
        }

        public String getUrlPattern() {
            return urlPattern;
        }

        public void setUrlPattern(String urlPattern) {
            this.urlPattern = urlPattern;
        }

        public AntPathRequestMatcher getRequestMatcher() {
            if (this.requestMatcher == null && StringUtils.isNotBlank(this.urlPattern)) {
                this.requestMatcher = AntPathRequestMatcher.antMatcher(this.urlPattern);
            }
            return this.requestMatcher;
        }

        public Set<String> getDirectoryLocations() {
            return directoryLocations;
        }

        public void setDirectoryLocations(Set<String> directoryLocations) {
            this.directoryLocations = directoryLocations;
        }
    }

    /**
     * Defaults to "classpath:/templates/", UTF-8 and caching on; suffix and props stay null unless
     * bound.
     */
    public static class TemplateResource {

        private String directoryLocation = "classpath:/templates/";
        private String suffix;
        private Charset encoding = StandardCharsets.UTF_8;
        private boolean cache = true;
        private Map<String, String> props;

        public String getDirectoryLocation() {
            return directoryLocation;
        }

        public void setDirectoryLocation(String directoryLocation) {
            this.directoryLocation = directoryLocation;
        }

        public String getSuffix() {
            return suffix;
        }

        public void setSuffix(String suffix) {
            this.suffix = suffix;
        }

        public Charset getEncoding() {
            return encoding;
        }

        public void setEncoding(Charset encoding) {
            this.encoding = encoding;
        }

        public boolean isCache() {
            return cache;
        }

        public void setCache(boolean cache) {
            this.cache = cache;
        }

        public Map<String, String> getProps() {
            return props;
        }

        public void setProps(Map<String, String> props) {
            this.props = props;
        }
    }

    private void mergeStaticResource(final List<StaticResource> staticResources, final String pathPattern, final String[] directoryLocations) {
        // Entries reach this list only through this method, so each pattern occurs at most once
        // and findAny cannot pick between duplicates.
        StaticResource staticResource = staticResources.stream().filter(resource -> pathPattern.equals(resource.getUrlPattern()))
                .findAny().orElse(null);
        if (staticResource == null) {
            Set<String> directoryLocationSet = new HashSet<>();
            Arrays.stream(directoryLocations).forEach(directoryLocation -> directoryLocationSet.add(directoryLocation));
            staticResources.add(new StaticResource(pathPattern, directoryLocationSet));
        } else {
            // This set is always the HashSet created in the branch above, so adding to it in place
            // is possible.
            Set<String> directoryLocationSet = staticResource.getDirectoryLocations();
            Arrays.stream(directoryLocations).forEach(directoryLocation -> directoryLocationSet.add(directoryLocation));
            staticResource.setDirectoryLocations(directoryLocationSet);
        }
    }

    @Override
    public void afterPropertiesSet() throws Exception {
        // Builds a fresh list so the bound entries are only read; their locations are copied
        // through toArray, not shared.
        List<StaticResource> localStaticResource = new ArrayList<>();
        if (CollectionUtils.isNotEmpty(staticResources)) {
            staticResources.forEach(staticResource -> {
                // Skips, without any error, entries that have a blank pattern or a null or empty
                // location set.
                if (StringUtils.isNotBlank(staticResource.getUrlPattern()) && CollectionUtils.isNotEmpty(staticResource.getDirectoryLocations())) {
                    mergeStaticResource(localStaticResource, staticResource.getUrlPattern(), staticResource.getDirectoryLocations().toArray(new String[]{}));
                }
            });
        }
        if (defaultStaticResource) {
            mergeStaticResource(localStaticResource, "/**", CLASSPATH_RESOURCE_LOCATIONS);
            mergeStaticResource(localStaticResource, "/webjars/**", new String[]{"classpath:/META-INF/resources/webjars/"});
            if (templateResource == null) {
                templateResource = new TemplateResource();
            }
        }
        // From here on, calls such as getStaticResources().add(...) throw
        // UnsupportedOperationException.
        this.staticResources = Collections.unmodifiableList(localStaticResource);
    }
}
