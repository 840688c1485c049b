package com.lanvadex.msdk.thirdsdk.org.conscrypt.k1;

/** Builds an android.util.StatsEvent through reflection; holds null where the platform has none. */
public final class e_2 {
    private static final Class<?> a = a("android.util.StatsEvent");
    private static final Class<?> b = a("android.util.StatsEvent$Builder");

    /** Must stay below a and b: static fields initialise in order. */
    private static final c_2 c = new c_2(a, "newBuilder");
    private static final c_2 d = new c_2(b, "setAtomId", int.class);
    private static final c_2 e = new c_2(b, "writeBoolean", boolean.class);
    private static final c_2 g = new c_2(b, "writeInt", int.class);
    private static final c_2 h = new c_2(b, "usePooledBuffer");
    private static final c_2 i = new c_2(b, "build");

    private final Object j;

    private e_2(Object event) {
        this.j = event;
    }

    private static Class<?> a(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    /**
     * The atom id, then the four values in order: one boolean and three ints.
     */
    public static e_2 b(
            int atom,
            boolean repackagedFromSystem,
            int responseType,
            int openSslErrorLibrary,
            int openSslErrorReason) {
        Object builder = c.c(null);
        if (builder == null) {
            return new e_2(null);
        }
        d.c(builder, atom);
        e.c(builder, repackagedFromSystem);
        g.c(builder, responseType);
        g.c(builder, openSslErrorLibrary);
        g.c(builder, openSslErrorReason);
        h.c(builder);
        return new e_2(i.c(builder));
    }

    /** The built StatsEvent, or null. */
    public Object c() {
        return j;
    }
}
