package com.lanvadex.msdk.thirdsdk.org.conscrypt.k1;

/** Builds an event and writes it to StatsLog. */
public final class StatsReporter {
    /**
     * Passes the five values to ReflectiveStatsEvent.create and hands its result to ReflectiveStatsLog.write.
     */
    public static void write(
            int atom,
            boolean repackagedFromSystem,
            int responseType,
            int openSslErrorLibrary,
            int openSslErrorReason) {
        ReflectiveStatsLog.write(
                ReflectiveStatsEvent.create(
                        atom,
                        repackagedFromSystem,
                        responseType,
                        openSslErrorLibrary,
                        openSslErrorReason));
    }
}
