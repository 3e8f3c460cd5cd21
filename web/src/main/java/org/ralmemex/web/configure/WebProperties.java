/*
 * Binds settings under the "cattle.web" prefix: error pages, static resource mappings, template
 * resource settings, allowed HTTP methods and security ignore paths. errorPage, staticResources
 * and templateResource are final and have only getters, so binding fills them in place. After
 * binding, afterPropertiesSet makes every non-blank static and template directory location end
 * with "/". The FreeMarker and Thymeleaf post-processors later read templateResource, and they may
 * also write its suffix.
 */
package org.ralmemex.web.configure;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.lang.Nullable;

@ConfigurationProperties("cattle.web")
public class WebProperties implements InitializingBean {

    /**
     * Separator that afterPropertiesSet appends to directory locations lacking it.
     */
    private static final String SEPARATE = "/";

    /**
     * Error page.
     */
    private final ErrorPage errorPage = new ErrorPage();

    /**
     * StaticResource.
     */
    private final Set<StaticResource> staticResources = new HashSet<>();

    /**
     * TemplateResource.
     */
    private final TemplateResource templateResource = new TemplateResource();

    /**
     * Allowed HTTP methods.
     */
    private Set<String> allowedHttpMethods = new HashSet<String>() {

        // The default is an anonymous HashSet subclass whose initializer adds GET and POST, which
        // is why it needs a serialVersionUID. A configured value replaces this whole set through
        // the setter rather than adding to the two defaults.
        private static final long serialVersionUID = 1L;

        {
            add("GET");
            add("POST");
        }
    };

    /**
     * Security ignore paths.
     */
    private Set<String> securityIgnorePaths;

    public ErrorPage getErrorPage() {
        return errorPage;
    }

    public Set<StaticResource> getStaticResources() {
        return staticResources;
    }

    public TemplateResource getTemplateResource() {
        return templateResource;
    }

    public Set<String> getAllowedHttpMethods() {
        return allowedHttpMethods;
    }

    public void setAllowedHttpMethods(Set<String> allowedHttpMethods) {
        this.allowedHttpMethods = allowedHttpMethods;
    }

    /**
     * Null unless configured, since the field has no default.
     */
    public Set<String> getSecurityIgnorePaths() {
        return securityIgnorePaths;
    }

    public void setSecurityIgnorePaths(Set<String> securityIgnorePaths) {
        this.securityIgnorePaths = securityIgnorePaths;
    }

    /**
     * Both fields have no default and stay null unless bound.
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
     * Maps a URL path pattern to resource directories and carries cache flags. equals and hashCode
     * are not overridden, so each bound entry stays a distinct element of the set.
     */
    public static class StaticResource {
        private String staticPathPattern = "/**";

        /**
         * Every default location already ends in "/". A configured location without one gets it
         * appended in afterPropertiesSet.
         */
        private String[] directoryLocations = new String[] { "classpath:/META-INF/resources/",
                "classpath:/resources/", "classpath:/static/", "classpath:/public/" };

        @Nullable
        private Duration maxAge = Duration.ofDays(7);

        /**
         * Defaults: private, must-revalidate and no-transform on; public and no-store off.
         */
        private boolean cachePublic = false;

        private boolean cachePrivate = true;

        private boolean mustRevalidate = true;

        private boolean noStore = false;

        private boolean noTransform = true;

        public String getStaticPathPattern() {
            return staticPathPattern;
        }

        public void setStaticPathPattern(String staticPathPattern) {
            this.staticPathPattern = staticPathPattern;
        }

        public String[] getDirectoryLocations() {
            return directoryLocations;
        }

        public void setDirectoryLocations(String[] directoryLocations) {
            this.directoryLocations = directoryLocations;
        }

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

    public static class TemplateResource {
        /**
         * The FreeMarker processor splits this value on ";" into several loader paths, while the
         * Thymeleaf processor uses it whole. Only the end of the whole string is normalized, so
         * "classpath:/a;classpath:/b" becomes "classpath:/a;classpath:/b/".
         */
        private String directoryLocation = "classpath:/templates/";
        /**
         * Null by default. When it is blank, a post-processor writes its own default here. If both
         * processors run, the first one stores its default, and the second finds it non-blank and
         * uses it.
         */
        private String suffix;
        private Charset encoding = StandardCharsets.UTF_8;
        private boolean cache = true;
        /**
         * Free-form map whose keys "request-context-attribute" and "number-format" are read by the
         * FreeMarker processor.
         */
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

    /**
     * Spring calls this after binding, so the normalization sees the configured values, not only
     * the defaults.
     */
    @Override
    public void afterPropertiesSet() throws Exception {
        if (CollectionUtils.isNotEmpty(staticResources)) {
            for (StaticResource staticResource : staticResources) {
                String[] directoryLocations = staticResource.getDirectoryLocations();
                if (ArrayUtils.isNotEmpty(directoryLocations)) {
                    // Each element is written back into the same array that the StaticResource
                    // holds, so no setter call is needed. For example, "classpath:/assets" becomes
                    // "classpath:/assets/". Blank or null entries are left as they are.
                    for (int i = 0; i < directoryLocations.length; i++) {
                        String directoryLocation = directoryLocations[i];
                        if (StringUtils.isNotBlank(directoryLocation)
                                && !directoryLocation.endsWith(SEPARATE)) {
                            directoryLocation = directoryLocation + SEPARATE;
                            directoryLocations[i] = directoryLocation;
                        }
                    }
                }
            }
        }
        String templateDirectoryLocation = templateResource.getDirectoryLocation();
        // A blank or null location is left unchanged, and both post-processors then skip setting a
        // path.
        if (StringUtils.isNotBlank(templateDirectoryLocation)
                && !templateDirectoryLocation.endsWith(SEPARATE)) {
            templateDirectoryLocation = templateDirectoryLocation + SEPARATE;
            templateResource.setDirectoryLocation(templateDirectoryLocation);
        }
    }
}
