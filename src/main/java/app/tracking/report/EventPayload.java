/*
 * Builds the JSON sent with each tracking report from the values fixed at construction and the
 * device ids in IdStore.
 */
package app.tracking.report;

import android.content.Context;

import app.tracking.common.IdStore;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * What goes with every report: its source, the app, when it was recorded, and the device ids.
 */
public class EventPayload {
    private final String source;
    private final Context context;
    private final long start;
    private final Map extras;

    public EventPayload(String source, Context context, long start, Map extras) {
        this.source = source;
        this.context = context;
        this.start = start;
        this.extras = extras;
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("source", source);
        json.put("package", context.getPackageName());
        json.put("time", start);
        // The ids are read when toJson runs, not at construction; an id not yet saved is null, and
        // JSONObject.put with null removes the key, so it is left out.
        json.put("oaid", IdStore.getOaid());
        json.put("limited", IdStore.isLimited());
        json.put("deviceId", IdStore.getDeviceId());
        json.put("id", IdStore.getId());
        // Only non-null extras become a nested "extras" object.
        if (extras != null) {
            json.put("extras", new JSONObject(extras));
        }
        return json;
    }
}
