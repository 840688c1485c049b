package com.lanvadex.msdk.thirdsdk.org.conscrypt.k1;

/** Builds an android.util.StatsEvent through reflection; holds null where the platform has none. */
public final class ReflectiveStatsEvent {
    private static final Class<?> statsEventClass = findClass("android.util.StatsEvent");
    private static final Class<?> builderClass = findClass("android.util.StatsEvent$Builder");

    /** Must stay below the two Class fields: static fields initialise in order. */
    private static final OptionalMethod newBuilder = new OptionalMethod(statsEventClass, "newBuilder");
    private static final OptionalMethod setAtomId = new OptionalMethod(builderClass, "setAtomId", int.class);
    private static final OptionalMethod writeBoolean = new OptionalMethod(builderClass, "writeBoolean", boolean.class);
    private static final OptionalMethod writeInt = new OptionalMethod(builderClass, "writeInt", int.class);
    private static final OptionalMethod usePooledBuffer = new OptionalMethod(builderClass, "usePooledBuffer");
    private static final OptionalMethod build = new OptionalMethod(builderClass, "build");

    private final Object event;

    private ReflectiveStatsEvent(Object event) {
        this.event = event;
    }

    private static Class<?> findClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    /**
     * The atom id, then the four values in order: one boolean and three ints.
     */
    public static ReflectiveStatsEvent create(
            int atom,
            boolean repackagedFromSystem,
            int responseType,
            int openSslErrorLibrary,
            int openSslErrorReason) {
        Object builder = newBuilder.invoke(null);
        if (builder == null) {
            return new ReflectiveStatsEvent(null);
        }
        setAtomId.invoke(builder, atom);
        writeBoolean.invoke(builder, repackagedFromSystem);
        writeInt.invoke(builder, responseType);
        writeInt.invoke(builder, openSslErrorLibrary);
        writeInt.invoke(builder, openSslErrorReason);
        usePooledBuffer.invoke(builder);
        return new ReflectiveStatsEvent(build.invoke(builder));
    }

    /** The built StatsEvent, or null. */
    public Object getEvent() {
        return event;
    }
}
