package org.ralmemex.web.security;

import org.springframework.security.config.annotation.web.builders.HttpSecurity;

/**
 * 安全定制器
 */
@FunctionalInterface
public interface SecurityCustomizer {
    /**
     * 执行安全配置
     * @param http
     * @throws Exception
     */
    void customize(HttpSecurity http) throws Exception;
    
}
