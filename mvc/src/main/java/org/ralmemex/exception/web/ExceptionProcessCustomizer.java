package org.ralmemex.exception.web;

/**
 * 异常处理定制器：异常或其原因链中有 getType 类型的异常时，由 customize 给出响应状态及消息
 */
public interface ExceptionProcessCustomizer {

    /**
     * @return 处理的异常类型
     */
    Class<?> getType();

    /**
     * @param exception 原因链中与 getType 匹配的异常
     * @return 异常处理响应
     */
    ExceptionProcessResponse customize(Throwable exception);
}
