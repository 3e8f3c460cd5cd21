/*
 * Runtime exception that adds a response text to the coded runtime exception. The tests expect
 * this text to appear as the response field of the JSON error body.
 */
package org.ralmemex.exception;

/**
 * 带响应内容的通用运行时异常
 */
public class CommonResponseRuntimeException extends CommonRuntimeException {

    private static final long serialVersionUID = 1L;

    private final String response;

    public CommonResponseRuntimeException(int code, String message, String response) {
        super(code, message);
        this.response = response;
    }

    public String getResponse() {
        return response;
    }
}
