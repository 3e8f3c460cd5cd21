/*
 * Holds the settings bound from cattle.web.urlrewrite.* that WebUrlRewriteAutoConfiguration copies
 * into filter init parameters. statusEnabled defaults to true and allowConfSwapViaHttp to false.
 * The strings and the rule set stay null until bound, and the auto-configuration turns those nulls
 * into empty values.
 */
package org.ralmemex.web.extend;

import java.util.Set;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * There is no enabled field; that key under the same prefix is read only by the
 * auto-configuration's condition.
 */
@ConfigurationProperties("cattle.web.urlrewrite")
public class WebUrlRewriteProperties {

    /**
     * 路由管理路径
     */
    private String statusPath;
    /**
     * 路由管理开关
     */
    private boolean statusEnabled = true;
    /**
     * 路由管理开关主机名
     */
    private String statusEnabledOnHosts;
    /**
     * 允许在线修改路由配置
     */
    private boolean allowConfSwapViaHttp = false;
    /**
     * 路由规则
     */
    private Set<String> modRewriteConf;
    /**
     * 路由配置文件路径
     */
    private String confPath;

    public String getStatusPath() {
        return statusPath;
    }

    public void setStatusPath(String statusPath) {
        this.statusPath = statusPath;
    }

    public boolean isStatusEnabled() {
        return statusEnabled;
    }

    public void setStatusEnabled(boolean statusEnabled) {
        this.statusEnabled = statusEnabled;
    }

    public String getStatusEnabledOnHosts() {
        return statusEnabledOnHosts;
    }

    public void setStatusEnabledOnHosts(String statusEnabledOnHosts) {
        this.statusEnabledOnHosts = statusEnabledOnHosts;
    }

    public boolean isAllowConfSwapViaHttp() {
        return allowConfSwapViaHttp;
    }

    public void setAllowConfSwapViaHttp(boolean allowConfSwapViaHttp) {
        this.allowConfSwapViaHttp = allowConfSwapViaHttp;
    }

    public String getConfPath() {
        return confPath;
    }

    public void setConfPath(String confPath) {
        this.confPath = confPath;
    }

    /**
     * May return null, so callers check it with CollectionUtils.isNotEmpty before iterating.
     */
    public Set<String> getModRewriteConf() {
        return modRewriteConf;
    }

    /**
     * Being a Set, duplicate rule lines collapse to one entry.
     */
    public void setModRewriteConf(Set<String> modRewriteConf) {
        this.modRewriteConf = modRewriteConf;
    }
}
