/*
 * Creates objects reflectively through their no-argument constructor. Any reflective failure
 * becomes the checked CommonException, with code 0 and the type name in the message.
 */
package org.ralmemex.aop.utils;

import org.ralmemex.exception.CommonException;

/**
 * 反射工具
 */
public final class SimpleReflectUtils {

    private SimpleReflectUtils() {
    }

    /**
     * 通过无参构造函数创建实例
     *
     * @param type 类型
     * @return 实例
     * @throws CommonException 创建失败
     */
    public static <T> T instance(Class<T> type) throws CommonException {
        try {
            // A missing constructor, an inaccessible or abstract type, or an exception thrown
            // inside the constructor (wrapped in InvocationTargetException) all land in the catch
            // below.
            return type.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new CommonException(0, "Cannot instantiate " + type.getName(), e);
        }
    }
}
