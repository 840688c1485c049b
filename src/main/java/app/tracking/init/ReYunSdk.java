package app.tracking.init;

import android.content.Context;

import app.tracking.common.TrackingLog;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Tracking entry point. init fetches the device ids and reports the OAID it was given (none when
 * null); each track call queues a report. All work runs in order on one background thread. Events
 * tracked before init are kept and sent, in their order, once init has run.
 */
public class ReYunSdk {
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();
    private static ReYunInitInfo info;
    private static final List<JSONObject> pending = new ArrayList<JSONObject>();

    public static synchronized void init(Context context, ReYunInitInfo initInfo) {
        TrackingSdk.context = context.getApplicationContext();
        info = initInfo;
        CompletionCallback callback = new CompletionCallback() {
            @Override
            public void onComplete() {
                TrackingLog.info("TrackingIO", "init task done");
            }
        };
        executor.execute(new MsaOaidTask(null, "", callback));
        executor.execute(new TkdnaInitTask(TrackingSdk.context, initInfo.appKey, initInfo.channelId, "", callback));
        JSONObject params = new JSONObject();
        try {
            params.put("oaid", initInfo.oaid);
        } catch (JSONException e) {
        }
        report("init", params);
        for (JSONObject event : pending) {
            report(event.optString("event"), event);
        }
        pending.clear();
    }

    public static void trackExit() {
        report("exit", new JSONObject());
    }

    public static void trackAdClick(String adPlatform, String adId) {
        JSONObject params = new JSONObject();
        try {
            params.put("adPlatform", adPlatform);
            params.put("adId", adId);
        } catch (JSONException e) {
        }
        report("ad_click", params);
    }

    public static void trackAdShow(String adPlatform, String adId, String result) {
        JSONObject params = new JSONObject();
        try {
            params.put("adPlatform", adPlatform);
            params.put("adId", adId);
            params.put("result", result);
        } catch (JSONException e) {
        }
        report("ad_show", params);
    }

    public static void trackLogin(String uid) {
        JSONObject params = new JSONObject();
        try {
            params.put("uid", uid);
        } catch (JSONException e) {
        }
        report("login", params);
    }

    public static void trackOrder(String orderId, String currency, int amount) {
        JSONObject params = new JSONObject();
        try {
            params.put("orderId", orderId);
            params.put("currency", currency);
            params.put("amount", amount);
        } catch (JSONException e) {
        }
        report("order", params);
    }

    public static void trackRegister(String registerType) {
        JSONObject params = new JSONObject();
        try {
            params.put("registerType", registerType);
        } catch (JSONException e) {
        }
        report("register", params);
    }

    public static String getRegisterType() {
        return "account";
    }

    /**
     * The event name goes into params too, since only params reach the server.
     */
    private static synchronized void report(String name, JSONObject params) {
        try {
            params.put("event", name);
        } catch (JSONException e) {
        }
        // Before init there is neither an app key nor a context: the event waits for init.
        if (info == null) {
            pending.add(params);
            return;
        }
        executor.execute(new ReportTask(name, params, true, info.appKey, 1, "reyun", null));
    }
}
