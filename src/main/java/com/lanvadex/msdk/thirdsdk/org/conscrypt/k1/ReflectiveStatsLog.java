package com.lanvadex.msdk.thirdsdk.org.conscrypt.k1;

/** Writes events to android.util.StatsLog through reflection. */
public class ReflectiveStatsLog {
    private static final Class<?> statsLogClass = findStatsLogClass();
    private static final Class<?> statsEventClass = findStatsEventClass();

    /**
     * Must stay below the two Class fields because static fields initialise in order; placed earlier it would
     * get nulls, and every write would do nothing.
     */
    private static final OptionalMethod writeMethod =
            new OptionalMethod(statsLogClass, "write", statsEventClass);

    private static Class<?> findStatsEventClass() {
        try {
            return Class.forName("android.util.StatsEvent");
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    private static Class<?> findStatsLogClass() {
        try {
            return Class.forName("android.util.StatsLog");
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    /**
     * The receiver is null, so write is called as a static method.
     */
    public static void write(ReflectiveStatsEvent event) {
        writeMethod.invoke(null, event.getEvent());
    }
}
