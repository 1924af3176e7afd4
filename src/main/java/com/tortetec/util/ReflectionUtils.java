/*
 * Reads private fields and calls private methods by name through reflection. It searches from the
 * object's runtime class up through its superclasses until a class declares the member, makes that
 * member accessible, and returns null when no class in the chain declares it.
 */
package com.tortetec.util;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 反射工具类
 */
public class ReflectionUtils {
    static String TAG="ReflectionUtils";

    /**
     *   使用反射獲取類中的私有屬性值
     *   @param object 反射實體
     *   @param type 反射成員類型
     *   @param key 反射成員名稱
     *   @param <T>  T type
     *   @return 屬性值
     */
    public static  <T> T getFieldValue(Object object, Class<T> type, String key) {
        // getDeclaredField sees only the exact class, so the loop climbs superclasses and the
        // first match wins. The cast to T is unchecked, so a wrong type surfaces later at the
        // caller as ClassCastException.
        Class<?> clickListenerInfoClazz = object.getClass();
        while (clickListenerInfoClazz != null) {
            try {
                Field declaredField = clickListenerInfoClazz.getDeclaredField(key);
                declaredField.setAccessible(true);
                return (T) declaredField.get(object);
            } catch (NoSuchFieldException | IllegalAccessException e) {
            }
            clickListenerInfoClazz = clickListenerInfoClazz.getSuperclass();
        }
        return null;
    }

    /**
     * 使用反射获取类中的方法并执行
     * @param object 反射实体
     * @param methodName 方法名
     * @param parameterType 参数类型的Class数组
     * @param parameter 参数数组
     * @return
     */
    public static Object invokeMethod(Object object, String methodName, Class<?>[] parameterType, Object[] parameter) {
        Class<?> declaredClass = object.getClass();
        while (declaredClass != null) {
            try {
                // Parameter types must match the declared signature exactly. Exceptions thrown by
                // the method come back as RuntimeException wrapping the cause, and a void method
                // returns null just like a missing one.
                Method declaredMethod = declaredClass.getDeclaredMethod(methodName, parameterType);
                declaredMethod.setAccessible(true);
                Object invoke = declaredMethod.invoke(object, parameter);
                return invoke;
            } catch (NoSuchMethodException | IllegalAccessException e) {
                Class<?> superclass = declaredClass.getSuperclass();
                declaredClass = superclass;
            } catch (InvocationTargetException e) {
                throw new RuntimeException(e.getCause());
            }
        }
        return null;
    }
}
