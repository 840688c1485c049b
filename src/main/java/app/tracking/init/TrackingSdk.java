package app.tracking.init;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Shared state of the tracking tasks. context is null until ReYunSdk.init sets it.
 */
final class TrackingSdk {
    static Context context;
    static long pollInterval = 1000;
    private static final List<JSONObject> events = new ArrayList<JSONObject>();

    private TrackingSdk() {
    }

    /**
     * Nothing is polled, so the result is never 100 and PollingTask stops at once.
     */
    static int poll(int code) {
        return 0;
    }

    /**
     * Keeps the event in memory and returns the time it was recorded.
     */
    static long reportEvent(String name, JSONObject params, int flag) {
        long now = System.currentTimeMillis();
        JSONObject event = new JSONObject();
        try {
            event.put("event", name);
            event.put("params", params);
            event.put("flag", flag);
            event.put("time", now);
        } catch (JSONException e) {
        }
        synchronized (events) {
            events.add(event);
        }
        return now;
    }
}
