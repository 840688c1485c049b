package com.lanvadex.msdk.thirdsdk.org.conscrypt.k1;

/** Builds an event and writes it to StatsLog. */
public final class b_2 {
    /**
     * Passes the five values to e_2.b and hands its result to f.c to be written.
     */
    public static void a(
            int atom,
            boolean repackagedFromSystem,
            int responseType,
            int openSslErrorLibrary,
            int openSslErrorReason) {
        f.c(
                e_2.b(
                        atom,
                        repackagedFromSystem,
                        responseType,
                        openSslErrorLibrary,
                        openSslErrorReason));
    }
}
