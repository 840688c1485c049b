package com.lanvadex.msdk.thirdsdk.org.conscrypt.k1;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Objects;

/** Invokes a method looked up by reflection, if it exists. */
public final class c_2 {
    /**
     * Null when the lookup failed; every call to c then returns null without invoking anything.
     */
    private final Method a;

    public c_2(Class<?> clazz, String methodName, Class<?>... parameterTypes) {
        this.a = b(clazz, methodName, parameterTypes);
    }

    private static <T> T a(T reference) {
        return Objects.requireNonNull(reference);
    }

    /**
     * Finds public methods only. A null parameter type, a null class or a missing method all yield
     * null, but a null methodName throws NullPointerException.
     */
    private static Method b(
            Class<?> clazz, String methodName, Class<?>... parameterTypes) {
        try {
            for (Class<?> parameterType : parameterTypes) {
                if (parameterType == null) {
                    return null;
                }
            }
            if (clazz != null) {
                return clazz.getMethod(a(methodName), parameterTypes);
            } else {
                return null;
            }
        } catch (NoSuchMethodException e) {
            return null;
        }
    }

    public Object c(Object receiver, Object... args) {
        if (a == null) {
            return null;
        }
        try {
            // Failures inside the invoked method come back only as a null result.
            return a.invoke(receiver, args);
        } catch (IllegalAccessException
                | InvocationTargetException e) {
            return null;
        }
    }
}
