/*
 * Wraps a public method looked up once by reflection, so callers can call it without handling
 * lookup or invocation failures. The constructor resolves the method through Class.getMethod and
 * keeps the result. invoke returns null when that lookup failed, or when the call throws an access
 * or target exception.
 */
package com.lanvadex.msdk.thirdsdk.org.conscrypt.k1;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Objects;

/** Invokes a method looked up by reflection, if it exists. */
public final class OptionalMethod {
    /**
     * Null when the lookup failed; every call to invoke then returns null without invoking anything.
     */
    private final Method method;

    public OptionalMethod(Class<?> clazz, String methodName, Class<?>... parameterTypes) {
        this.method = findMethod(clazz, methodName, parameterTypes);
    }

    private static <T> T checkNotNull(T reference) {
        return Objects.requireNonNull(reference);
    }

    private static Method findMethod(
            Class<?> clazz, String methodName, Class<?>... parameterTypes) {
        // The parameter types are checked first, then the class. So a null methodName throws
        // NullPointerException from checkNotNull only when the class and all parameter types are
        // non-null; that exception is not caught.
        try {
            for (Class<?> parameterType : parameterTypes) {
                if (parameterType == null) {
                    return null;
                }
            }
            if (clazz != null) {
                return clazz.getMethod(checkNotNull(methodName), parameterTypes);
            } else {
                return null;
            }
        } catch (NoSuchMethodException e) {
            return null;
        }
    }

    public Object invoke(Object receiver, Object... args) {
        if (method == null) {
            return null;
        }
        try {
            // A method that returns null or is void also yields null here, so a null result does
            // not by itself show failure.
            return method.invoke(receiver, args);
        } catch (IllegalAccessException
                | InvocationTargetException e) {
            return null;
        }
    }
}
