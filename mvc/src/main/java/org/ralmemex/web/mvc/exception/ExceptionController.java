/*
 * Serves the servlet error path, resolved from the same placeholder as the security ignore rule.
 * Implementing ErrorController makes Spring Boot's own error controller back off. For requests that
 * accept HTML the handler asks ExceptionHandlerUtils for an HTML page, which falls back to JSON when
 * no page is found; all other requests get the JSON body.
 */
package org.ralmemex.web.mvc.exception;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import org.ralmemex.exception.web.ExceptionProcessCustomizer;
import org.ralmemex.web.configure.WebProperties;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.web.servlet.error.ErrorAttributes;
import org.springframework.boot.web.servlet.error.ErrorController;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.servlet.ModelAndView;

/**
 * 异常控制器
 */
@Controller
@RequestMapping("${server.error.path:${error.path:/error}}")
public class ExceptionController implements ErrorController {

    private final ErrorAttributes errorAttributes;
    private final WebProperties webProperties;
    private final ExceptionProcessCustomizer[] exceptionProcessCustomizers;

    /**
     * 页面是否使用模板
     */
    @Value("${page-use-template:false}")
    private boolean pageUseTemplate;

    /**
     * 构造方法
     *
     * @param errorAttributes              ErrorAttributes
     * @param webProperties                WebProperties
     * @param exceptionProcessCustomizers ExceptionProcessCustomizer
     */
    public ExceptionController(ErrorAttributes errorAttributes,
                               WebProperties webProperties,
                               ExceptionProcessCustomizer[] exceptionProcessCustomizers) {
        this.errorAttributes = errorAttributes;
        this.webProperties = webProperties;
        this.exceptionProcessCustomizers = exceptionProcessCustomizers;
    }

    /**
     * 处理异常信息
     *
     * @param request  HttpServletRequest
     * @param response HttpServletResponse
     * @return ModelAndView
     */
    @RequestMapping(produces = MediaType.TEXT_HTML_VALUE)
    public ModelAndView errorHtml(HttpServletRequest request, HttpServletResponse response) {
        // isHtml is fixed to true because the mapping only matches requests whose Accept header
        // allows text/html. The status comes from the container's error status attribute, e.g. 404
        // for an unmapped URL.
        return ExceptionHandlerUtils.getExceptionModelAndView(request, response,
                errorAttributes, webProperties, true, pageUseTemplate, exceptionProcessCustomizers);
    }

    /**
     * 处理不接受 HTML 的请求的异常信息
     *
     * @param request  HttpServletRequest
     * @param response HttpServletResponse
     * @return ModelAndView
     */
    @RequestMapping(produces = "!" + MediaType.TEXT_HTML_VALUE)
    public ModelAndView error(HttpServletRequest request, HttpServletResponse response) {
        return ExceptionHandlerUtils.getExceptionModelAndView(request, response,
                errorAttributes, webProperties, false, pageUseTemplate, exceptionProcessCustomizers);
    }
}
