/*
 * Converts the checked CommonException into CommonRuntimeException. It copies the code and message
 * and keeps the original as the cause, so the chain still leads back to it.
 */
package org.ralmemex.exception;

/**
 * 异常包装工具
 */
public final class ExceptionWrapUtils {

    private ExceptionWrapUtils() {
    }

    /**
     * 将受检异常包装为运行时异常，保留错误码、消息及原异常
     *
     * @param e 受检异常
     * @return 运行时异常
     */
    public static CommonRuntimeException wrapRuntime(CommonException e) {
        return new CommonRuntimeException(e.getCode(), e.getMessage(), e);
    }
}
