package com.lanvadex.msdk.thirdsdk.org.conscrypt.k1;

/** Writes events to android.util.StatsLog through reflection. */
public class f {
    private static final Class<?> a = b();
    private static final Class<?> b = a();

    /**
     * Must stay below a and b because static fields initialise in order; placed earlier it would
     * get nulls, and every write would do nothing.
     */
    private static final c_2 c =
            new c_2(a, "write", b);

    private static Class<?> a() {
        try {
            return Class.forName("android.util.StatsEvent");
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    private static Class<?> b() {
        try {
            return Class.forName("android.util.StatsLog");
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    /**
     * The receiver is null, so write is called as a static method.
     */
    public static void c(e_2 event) {
        c.c(null, event.c());
    }
}
