/*
 * Builds the error response shared by the exception advice and the error controller.
 * getExceptionModelAndView takes the status from the servlet error attribute, finds the recorded
 * exception, and fills a model with message, success false and, for framework exceptions,
 * error-code and response. An ExceptionProcessCustomizer that matches the exception or any cause
 * can instead override status and message. For HTML requests, processExceptionHtmlView looks for a
 * configured error page among the static resource locations, as a static file or a template view
 * name. If none is found, or for other requests, MappingJackson2JsonView renders the model as
 * JSON, and every response carries the source header set to cattle.
 */
package org.ralmemex.web.mvc.exception;

import jakarta.servlet.RequestDispatcher;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.lang.reflect.UndeclaredThrowableException;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.ralmemex.aop.context.SpringContext;
import org.ralmemex.aop.resource.Resource;
import org.ralmemex.exception.CommonException;
import org.ralmemex.exception.CommonResponseRuntimeException;
import org.ralmemex.exception.CommonRuntimeException;
import org.ralmemex.exception.web.ExceptionProcessCustomizer;
import org.ralmemex.exception.web.ExceptionProcessResponse;
import org.ralmemex.web.configure.WebProperties;
import org.ralmemex.web.mvc.matcher.AntPathRequestMatcher;
import org.ralmemex.web.mvc.view.HtmlPageView;
import org.springframework.boot.web.error.ErrorAttributeOptions;
import org.springframework.boot.web.servlet.error.ErrorAttributes;
import org.springframework.http.HttpStatus;
import org.springframework.http.HttpStatusCode;
import org.springframework.web.context.request.ServletWebRequest;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.view.json.MappingJackson2JsonView;

class ExceptionHandlerUtils {

    /**
     * Leading separator removed from configured error pages before they are matched against static
     * resource patterns.
     */
    private static final String SEPARATE = "/";

    private static final String MESSAGE = "message";

    private static final String ERROR = "error";

    /**
     * These model keys become the JSON property names of the error body.
     */
    private static final String EXCEPTION_CODE = "error-code";

    private static final String EXCEPTION_RESPONSE = "response";

    private static final String MESSAGE_STATUS = "success";

    private static final String MESSAGE_SOURCE = "source";

    private static final String SOURCE_OWNER = "cattle";

    /**
     * The container sets this attribute on an error dispatch, e.g. 404 for an unmapped URL. When
     * the advice handles an exception directly it is absent, so 500 is used.
     */
    private static Integer getHttpStatusCode(HttpServletRequest request) {
        Integer statusCode = (Integer) request.getAttribute(RequestDispatcher.ERROR_STATUS_CODE);
        if (statusCode == null) {
            statusCode = HttpStatus.INTERNAL_SERVER_ERROR.value();
        }

        return statusCode;
    }

    /**
     * 获取异常信息
     */
    public static ModelAndView getExceptionModelAndView(HttpServletRequest request,
                                                        HttpServletResponse response,
                                                        ErrorAttributes errorAttributes,
                                                        WebProperties webProperties,
                                                        boolean isHtml,
                                                        boolean pageUseTemplate,
                                                        ExceptionProcessCustomizer[] exceptionProcessCustomizers) {
        ExceptionProcessCustomizer exceptionProcessCustomizer;
        ModelAndView modelAndView;
        Integer httpStatusCode = getHttpStatusCode(request);

        // Reads the throwable recorded for this request. It is null for errors without an
        // exception, such as a plain 404, which take the else branch.
        Throwable exception = errorAttributes.getError(new ServletWebRequest(request));
        // key -> error-code,message,response,success
        Map<String, Object> exceptionResponseMap = new HashMap<>(2);
        if (exception != null) {
            // Only one level is unwrapped. Proxies raise UndeclaredThrowableException for
            // undeclared checked exceptions, and the real failure is its cause.
            if (exception instanceof UndeclaredThrowableException) {
                exception = exception.getCause();
            }

            String message = exception.getMessage();
            exceptionProcessCustomizer = null;
            // The first customizer whose type matches the exception or any of its causes wins. A
            // null or empty array leaves exceptionProcessCustomizer null.
            if (ArrayUtils.isNotEmpty(exceptionProcessCustomizers)) {
                for (ExceptionProcessCustomizer item : exceptionProcessCustomizers) {
                    if (classEquals(item.getType(), exception)) {
                        exceptionProcessCustomizer = item;
                        break;
                    }
                }
            }
            if (exceptionProcessCustomizer != null) {
                // The customizer receives the matching throwable from the chain, so a
                // RuntimeException wrapping a ResponseStatusException hands over the
                // ResponseStatusException itself.
                Throwable matchedException = getException(exceptionProcessCustomizer.getType(), exception);
                ExceptionProcessResponse exceptionProcessResponse = exceptionProcessCustomizer.customize(matchedException);
                Integer customizedHttpStatusCode = exceptionProcessResponse.getHttpStatusCode();
                String customizedMessage = exceptionProcessResponse.getMessage();
                // Null, -1 and 0 mean no status was chosen, so the request status stays. A value
                // outside 100 to 999 makes HttpStatusCode.valueOf below throw
                // IllegalArgumentException.
                if (customizedHttpStatusCode != null && customizedHttpStatusCode != -1 && customizedHttpStatusCode != 0) {
                    httpStatusCode = customizedHttpStatusCode;
                }
                // A blank message keeps the exception's own message.
                if (StringUtils.isNotBlank(customizedMessage)) {
                    message = customizedMessage;
                }
            } else {
                // Only this branch can add error-code and response, so customized exceptions never
                // carry them. The HTTP status is left unchanged here: a CommonRuntimeException
                // with code 1001 thrown by a controller still answers 500, with error-code 1001.
                Map<String, Object> cattleExceptionInfo = getCattleExceptionInfo(exception);
                if (MapUtils.isNotEmpty(cattleExceptionInfo)) {
                    if (cattleExceptionInfo.containsKey(EXCEPTION_CODE)) {
                        exceptionResponseMap.put(EXCEPTION_CODE, cattleExceptionInfo.get(EXCEPTION_CODE));
                    }
                    if (cattleExceptionInfo.containsKey(MESSAGE)) {
                        message = (String) cattleExceptionInfo.get(MESSAGE);
                    }
                    if (cattleExceptionInfo.containsKey(EXCEPTION_RESPONSE)) {
                        exceptionResponseMap.put(EXCEPTION_RESPONSE, cattleExceptionInfo.get(EXCEPTION_RESPONSE));
                    }
                }
            }

            // message may be null when the exception has none and nothing overrides it.
            exceptionResponseMap.put(MESSAGE, message);
        } else {
            // Spring Boot leaves message out of the error attributes unless MESSAGE is included.
            // If it is still blank, the error field, normally the status reason phrase such as Not
            // Found, is used instead.
            Map<String, Object> errorAttr = errorAttributes
                    .getErrorAttributes(new ServletWebRequest(request),
                            ErrorAttributeOptions.of(ErrorAttributeOptions.Include.MESSAGE));
            String message = (String) errorAttr.get(MESSAGE);
            if (StringUtils.isBlank(message)) {
                message = (String) errorAttr.get(ERROR);
            }
            exceptionResponseMap.put(MESSAGE, message);
        }
        // success is always false in an error body.
        exceptionResponseMap.put(MESSAGE_STATUS, false);
        response.addHeader(MESSAGE_SOURCE, SOURCE_OWNER);

        modelAndView = null;
        // A failed page lookup returns null, so an HTML request without a matching page still gets
        // the JSON view.
        if (isHtml) {
            modelAndView = processExceptionHtmlView(httpStatusCode, webProperties, pageUseTemplate);
        }
        if (modelAndView == null) {
            modelAndView = new ModelAndView(new MappingJackson2JsonView());
        }
        // The same model feeds either view, so HTML templates see the same keys as the JSON body.
        modelAndView.addAllObjects(exceptionResponseMap);
        modelAndView.setStatus(HttpStatusCode.valueOf(httpStatusCode));

        return modelAndView;
    }

    /**
     * Mirrors classEquals but returns the first throwable in the cause chain assignable to type,
     * or null when there is none. Once classEquals is true for the same type, the result is never
     * null.
     */
    private static Throwable getException(Class<?> type, Throwable exception) {
        Class<?> exceptionClass = exception.getClass();
        if (type == exceptionClass || type.isAssignableFrom(exceptionClass)) {
            return exception;
        } else {
            Throwable causeException = exception.getCause();
            if (causeException != null) {
                return getException(type, causeException);
            } else {
                return null;
            }
        }
    }

    /**
     * Recursion ends at the root cause, whose null getCause makes the next call return false.
     */
    private static boolean classEquals(Class<?> type, Throwable exception) {
        if (type == null || exception == null) {
            return false;
        }

        Class<?> exceptionClass = exception.getClass();
        if (type == exceptionClass || type.isAssignableFrom(exceptionClass)) {
            return true;
        } else {
            Throwable causeException = exception.getCause();
            return classEquals(type, causeException);
        }
    }

    private static ModelAndView processExceptionHtmlView(int httpStatusCode,
                                                         WebProperties webProperties,
                                                         boolean pageUseTemplate) {
        // 错误页面
        String page = null;
        ModelAndView modelAndView;

        WebProperties.ErrorPage errorPage = webProperties.getErrorPage();
        // 获取配置中对应 httpStatus Code 的错误页面
        if (MapUtils.isNotEmpty(errorPage.getStatusCodePages())) {
            // Example: status 404 with a statusCodePages entry /error/404.html becomes
            // error/404.html after the leading separator is removed. With no entry or a blank one,
            // the default page is used.
            page = errorPage.getStatusCodePages().get(httpStatusCode);
        }
        // 若未配置相关的错误页面，使用 默认错误页面
        if (StringUtils.isBlank(page)) {
            page = errorPage.getDefaultPage();
        }
        if (StringUtils.isNotBlank(page) && page.startsWith(ExceptionHandlerUtils.SEPARATE)) {
            page = page.substring(1);
        }
        modelAndView = null;
        // With no page or no static resources, no view is built and the caller falls back to JSON.
        if (StringUtils.isNotBlank(page)
                && CollectionUtils.isNotEmpty(webProperties.getStaticResources())) {
            final String pageLocation = page;
            if (!pageUseTemplate) {
                Resource resource = null;
                // Static resources are tried in set order. The first one whose pattern matches the
                // page path and whose locations yield the resource supplies the HtmlPageView.
                for (WebProperties.StaticResource staticResource : webProperties.getStaticResources()) {
                    if (ArrayUtils.isNotEmpty(staticResource.getDirectoryLocations())) {
                        AntPathRequestMatcher antPathRequestMatcher =
                                AntPathRequestMatcher.antMatcher(staticResource.getStaticPathPattern());
                        if (antPathRequestMatcher.matches(pageLocation)) {
                            resource = SpringContext.get().getClassResourceLoader()
                                    .getResource(
                                            staticResource.getDirectoryLocations(),
                                            pageLocation,
                                            true
                                    );
                            if (resource != null) {
                                break;
                            }
                        }
                    }
                }
                if (resource != null) {
                    modelAndView = new ModelAndView(new HtmlPageView(resource));
                }
            } else {
                // In template mode the page is returned as a view name without the suffix. This
                // happens only after a matching static location is found to hold the page plus the
                // template suffix; for example, error/500 with suffix .html requires
                // error/500.html.
                if (webProperties.getStaticResources().stream()
                        .anyMatch(staticResource ->
                                pageUseTemplate
                                        && ArrayUtils.isNotEmpty(staticResource.getDirectoryLocations())
                                        && AntPathRequestMatcher.antMatcher(staticResource.getStaticPathPattern())
                                        .matches(pageLocation)
                                        && SpringContext.get().getClassResourceLoader()
                                        .getResource(
                                                staticResource.getDirectoryLocations(),
                                                pageLocation + webProperties.getTemplateResource().getSuffix()
                                        ) != null)) {
                    modelAndView = new ModelAndView(page);
                }
            }
        }

        return modelAndView;
    }

    /**
     * Walks the cause chain and returns the details of the first framework exception found, or
     * null if there is none. Code 0 and blank messages are left out, so a match may give an empty
     * map, which ends the search without adding anything.
     */
    private static Map<String, Object> getCattleExceptionInfo(Throwable e) {
        // Only this type contributes response text, and it is tested before CommonRuntimeException
        // so those details are kept.
        if (e instanceof CommonResponseRuntimeException responseException) {
            Map<String, Object> exceptionInfo = new HashMap<>(0);
            if (responseException.getCode() != 0) {
                exceptionInfo.put(EXCEPTION_CODE, responseException.getCode());
            }
            if (StringUtils.isNotBlank(responseException.getMessage())) {
                exceptionInfo.put(MESSAGE, responseException.getMessage());
            }
            if (StringUtils.isNotBlank(responseException.getResponse())) {
                exceptionInfo.put(EXCEPTION_RESPONSE, responseException.getResponse());
            }
            return exceptionInfo;
        }
        if (e instanceof CommonRuntimeException runtimeException) {
            Map<String, Object> exceptionInfo = new HashMap<>(0);
            if (runtimeException.getCode() != 0) {
                exceptionInfo.put(EXCEPTION_CODE, runtimeException.getCode());
            }
            if (StringUtils.isNotBlank(runtimeException.getMessage())) {
                exceptionInfo.put(MESSAGE, runtimeException.getMessage());
            }
            return exceptionInfo;
        }
        if (e instanceof CommonException commonException) {
            Map<String, Object> exceptionInfo = new HashMap<>(0);
            if (commonException.getCode() != 0) {
                exceptionInfo.put(EXCEPTION_CODE, commonException.getCode());
            }
            if (StringUtils.isNotBlank(commonException.getMessage())) {
                exceptionInfo.put(MESSAGE, commonException.getMessage());
            }
            return exceptionInfo;
        }
        if (e.getCause() != null) {
            return getCattleExceptionInfo(e.getCause());
        }
        return null;
    }
}
