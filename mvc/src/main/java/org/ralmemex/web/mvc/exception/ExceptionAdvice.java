/*
 * Catches any Throwable that escapes a controller and turns it into an error view. It chooses HTML
 * or JSON from the request's Accept header and passes all further work, with the settings given at
 * construction, to ExceptionHandlerUtils.
 */
package org.ralmemex.web.mvc.exception;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.ralmemex.exception.web.ExceptionProcessCustomizer;
import org.ralmemex.web.configure.WebProperties;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.web.servlet.error.ErrorAttributes;
import org.springframework.http.MediaType;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.servlet.ModelAndView;

/**
 * 异常建议
 *
 */
@ControllerAdvice
public class ExceptionAdvice {

    private final ErrorAttributes errorAttributes;
    private final WebProperties webProperties;
    private final ExceptionProcessCustomizer[] exceptionProcessCustomizers;

    /**
     * 页面是否使用模板
     */
    @Value("${page-use-template:false}")
    private boolean pageUseTemplate;

    /**
     * 构造函数
     *
     * @param errorAttributes              ErrorAttributes
     * @param webProperties                WebProperties
     * @param exceptionProcessCustomizers 异常处理定制器
     */
    public ExceptionAdvice(ErrorAttributes errorAttributes,
                           WebProperties webProperties,
                           ExceptionProcessCustomizer[] exceptionProcessCustomizers) {
        this.errorAttributes = errorAttributes;
        this.webProperties = webProperties;
        // The array may be null when no customizer beans exist; ExceptionHandlerUtils treats null
        // and empty alike.
        this.exceptionProcessCustomizers = exceptionProcessCustomizers;
    }

    /**
     * 处理异常信息
     *
     * @param request   HttpServletRequest
     * @param response  HttpServletResponse
     * @param exception 异常
     * @return ModelAndView
     */
    @ExceptionHandler(value = Throwable.class)
    public ModelAndView processThrowable(HttpServletRequest request, HttpServletResponse response, Throwable exception) {
        String acceptHeader = request.getHeader("Accept");
        boolean isHtml = StringUtils.contains(acceptHeader, MediaType.TEXT_HTML_VALUE);

        // No servlet error status attribute is set on this path, so the response status is 500
        // unless a customizer supplies one.
        return ExceptionHandlerUtils.getExceptionModelAndView(request, response,
                errorAttributes, webProperties, isHtml, pageUseTemplate, exceptionProcessCustomizers);
    }
}
