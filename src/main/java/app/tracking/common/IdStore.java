/*
 * Keeps device ids in static fields shared across the process: each save overwrites the last value
 * and each getter returns it, null (false for limited) until saved.
 */
package app.tracking.common;

/**
 * The device ids the tracking init found, kept in memory for the reports.
 */
public final class IdStore {
    private static volatile String oaid;
    private static volatile boolean limited;
    private static volatile String deviceId;
    private static volatile String id;

    private IdStore() {
    }

    /**
     * volatile makes each write visible to other threads at once, but oaid and limited are two
     * separate writes, not one atomic update.
     */
    public static void saveOaid(String value, boolean isLimited) {
        oaid = value;
        limited = isLimited;
    }

    public static void saveDeviceId(String value) {
        deviceId = value;
    }

    public static void saveId(String value) {
        id = value;
    }

    public static String getOaid() {
        return oaid;
    }

    public static boolean isLimited() {
        return limited;
    }

    public static String getDeviceId() {
        return deviceId;
    }

    public static String getId() {
        return id;
    }
}
