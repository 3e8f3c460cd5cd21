/*
 * Unchecked exception that carries an integer error code. The tests expect the code as error-code
 * in the JSON error body, also when this exception sits deeper in the cause chain.
 */
package org.ralmemex.exception;

/**
 * 通用运行时异常，带错误码
 */
public class CommonRuntimeException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    private final int code;

    public CommonRuntimeException(int code, String message) {
        // Passes a null cause, so getCause returns null.
        this(code, message, null);
    }

    public CommonRuntimeException(int code, String message, Throwable cause) {
        super(message, cause);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
