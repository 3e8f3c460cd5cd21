/*
 * Immutable pair of HTTP status code and message returned by an exception customizer. The status
 * is a boxed Integer, so it can hold null.
 */
package org.ralmemex.exception.web;

/**
 * 异常处理响应：HTTP 状态码及消息
 */
public class ExceptionProcessResponse {

    private final Integer httpStatusCode;

    private final String message;

    public ExceptionProcessResponse(Integer httpStatusCode, String message) {
        this.httpStatusCode = httpStatusCode;
        this.message = message;
    }

    public Integer getHttpStatusCode() {
        return httpStatusCode;
    }

    public String getMessage() {
        return message;
    }
}
