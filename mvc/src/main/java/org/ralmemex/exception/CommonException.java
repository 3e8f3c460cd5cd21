/*
 * Checked exception that carries an integer error code beside the message and cause.
 * ExceptionWrapUtils turns it into its runtime counterpart.
 */
package org.ralmemex.exception;

/**
 * 通用受检异常，带错误码
 */
public class CommonException extends Exception {

    private static final long serialVersionUID = 1L;

    private final int code;

    public CommonException(int code, String message, Throwable cause) {
        super(message, cause);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
