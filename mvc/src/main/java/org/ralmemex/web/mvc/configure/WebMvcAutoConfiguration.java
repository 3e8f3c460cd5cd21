/*
 * Auto-configuration, ordered before Spring Boot's error MVC configuration, that enables Spring
 * MVC and Spring Security and wires the framework's web behaviour. It registers the MVC
 * configurer, a security customizer that bypasses the security filter chain for the error path,
 * favicon and configured paths, a strict HTTP firewall and a request-rejection handler, and the
 * exception pipeline. The ErrorResponse customizer defined here joins any application customizers
 * in the array passed to both the exception advice and the error controller, so handler exceptions
 * and error dispatches follow the same rules. Beans marked ConditionalOnMissingBean give way to
 * application beans of the same type.
 */
package org.ralmemex.web.mvc.configure;

import java.util.List;
import java.util.Set;
import java.util.Vector;

import org.apache.commons.collections4.CollectionUtils;
import org.ralmemex.exception.web.ExceptionProcessCustomizer;
import org.ralmemex.exception.web.ExceptionProcessResponse;
import org.ralmemex.web.configure.WebProperties;
import org.ralmemex.web.mvc.exception.ExceptionAdvice;
import org.ralmemex.web.mvc.exception.ExceptionController;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.AutoConfiguration;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.web.servlet.error.ErrorMvcAutoConfiguration;
import org.springframework.boot.web.servlet.error.ErrorAttributes;
import org.springframework.context.annotation.Bean;
import org.springframework.lang.Nullable;
import org.springframework.security.config.annotation.web.configuration.EnableWebSecurity;
import org.springframework.security.config.annotation.web.configuration.WebSecurityCustomizer;
import org.springframework.security.web.firewall.HttpFirewall;
import org.springframework.security.web.firewall.HttpStatusRequestRejectedHandler;
import org.springframework.security.web.firewall.RequestRejectedHandler;
import org.springframework.security.web.firewall.StrictHttpFirewall;
import org.springframework.security.web.util.matcher.AntPathRequestMatcher;
import org.springframework.security.web.util.matcher.RequestMatcher;
import org.springframework.web.ErrorResponse;
import org.springframework.web.servlet.config.annotation.EnableWebMvc;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

/**
 * WebMvc 自动配置
 *
 */
@AutoConfiguration(before = ErrorMvcAutoConfiguration.class)
@EnableWebMvc
@EnableWebSecurity
public class WebMvcAutoConfiguration {

    /**
     * 错误路径，若未配置，默认为 /error
     */
    @Value("${server.error.path:${error.path:/error}}")
    private String errorPath;

    @Bean
    public WebMvcConfigurer webMvcConfigurer(final WebProperties webProperties) {
        // WebProperties is only read later, when Spring MVC calls the configurer's methods, not
        // here.
        return new CattleWebMvcConfigurer(webProperties);
    }

    /**
     * 忽略错误相关请求、favicon 及安全忽略路径的请求
     *
     * @param webProperties Web 的属性
     * @return WebSecurityCustomizer
     */
    @Bean("errorWebSecurity")
    public WebSecurityCustomizer webSecurityCustomizer(final WebProperties webProperties) {
        // 安全忽略路径
        Set<String> securityIgnorePaths = webProperties.getSecurityIgnorePaths();

        List<RequestMatcher> requestMatchers = new Vector<>();

        // Ignoring the error path lets requests forwarded there reach ExceptionController without
        // passing the security filter chain.
        requestMatchers.add(AntPathRequestMatcher.antMatcher(errorPath));
        requestMatchers.add(AntPathRequestMatcher.antMatcher("/favicon.ico"));
        if (CollectionUtils.isNotEmpty(securityIgnorePaths)) {
            for (String securityIgnorePath : securityIgnorePaths) {
                requestMatchers.add(AntPathRequestMatcher.antMatcher(securityIgnorePath));
            }
        }

        // The matchers are fixed when this bean is created, so later changes to the ignore paths
        // do not affect the returned customizer.
        return (web) -> web.ignoring()
                .requestMatchers(
                        requestMatchers.toArray(new RequestMatcher[0])
                );
    }

    /**
     * 当前应用配置 HTTP Firewall 过滤器
     *
     * @return HTTP Firewall 过滤器
     */
    @Bean
    @ConditionalOnMissingBean
    public HttpFirewall httpFirewall(WebProperties webProperties) {
        StrictHttpFirewall firewall = new StrictHttpFirewall();
        // With no methods configured, the firewall keeps StrictHttpFirewall's default allowed set.
        // A non-empty set replaces it entirely, so any method left out is rejected.
        if (CollectionUtils.isNotEmpty(webProperties.getAllowedHttpMethods())) {
            firewall.setAllowedHttpMethods(webProperties.getAllowedHttpMethods());
        }

        return firewall;
    }

    /**
     * 当前应用配置请求拒绝器
     * 默认 HTTP 状态码 BAD_REQUEST
     *
     * @return 请求拒绝器
     */
    @Bean
    @ConditionalOnMissingBean
    public RequestRejectedHandler requestRejectedHandler() {
        return new HttpStatusRequestRejectedHandler();
    }

    /**
     * ErrorResponseExceptionProcessCustomizer
     * 其他相关实现继承或者实现 ExceptionProcessCustomizer，进行判断处理
     *
     * @return ErrorResponseExceptionProcessCustomizer
     */
    @Bean
    public ExceptionProcessCustomizer errorResponseProcessCustomizer() {
        // getType makes ExceptionHandlerUtils pick this customizer whenever the thrown exception
        // or any of its causes implements ErrorResponse. For example, a ResponseStatusException
        // with status 404 yields status 404 and the exception's message.
        return new ExceptionProcessCustomizer() {
            @Override
            public Class<?> getType() {
                return ErrorResponse.class;
            }

            @Override
            public ExceptionProcessResponse customize(Throwable exception) {
                // The cast holds because the caller passes the throwable from the cause chain that
                // matched getType, not the outer wrapper.
                ErrorResponse errorResponse = (ErrorResponse) exception;
                return new ExceptionProcessResponse(
                        errorResponse.getStatusCode().value(),
                        exception.getMessage()
                );
            }
        };
    }

    /**
     * ExceptionAdvice
     *
     * @param errorAttributes              ErrorAttributes
     * @param webProperties                WebProperties
     * @param exceptionProcessCustomizers ExceptionProcessCustomizer
     * @return ExceptionAdvice
     */
    @Bean
    @ConditionalOnMissingBean
    public ExceptionAdvice exceptionAdvice(ErrorAttributes errorAttributes,
                                           WebProperties webProperties,
                                           @Nullable ExceptionProcessCustomizer[] exceptionProcessCustomizers) {
        // The array holds every ExceptionProcessCustomizer bean, including the ErrorResponse one
        // above, or is null when there are none. The first entry whose type matches wins, so array
        // order decides precedence.
        return new ExceptionAdvice(errorAttributes, webProperties, exceptionProcessCustomizers);
    }

    /**
     * ExceptionController
     *
     * @param errorAttributes              ErrorAttributes
     * @param webProperties                WebProperties
     * @param exceptionProcessCustomizers ExceptionProcessCustomizer
     * @return ExceptionController
     */
    @Bean
    @ConditionalOnMissingBean
    public ExceptionController exceptionController(ErrorAttributes errorAttributes,
                                                   WebProperties webProperties,
                                                   @Nullable ExceptionProcessCustomizer[] exceptionProcessCustomizers) {
        // Gets the same dependencies as the advice, so errors that reach the error path are
        // answered in the same format.
        return new ExceptionController(errorAttributes, webProperties, exceptionProcessCustomizers);
    }
}
