/*
 * Runnable that records one event through TrackingSdk and, when reporting is enabled, also sends
 * it with ReportSender. The constructor only captures its arguments, and all work happens in run,
 * typically on a background thread. extras and source go into the EventPayload together with the
 * shared context.
 */
package app.tracking.init;

import app.tracking.report.EventPayload;
import app.tracking.report.ReportSender;

import java.util.Map;

import org.json.JSONObject;

final class ReportTask implements Runnable {
    final String eventName;
    final JSONObject params;
    final boolean reportEnabled;
    final String appKey;
    final Map extras;
    final int reportType;
    final String source;

    ReportTask(String eventName, JSONObject params, boolean reportEnabled, String appKey,
               int reportType, String source, Map extras) {
        this.eventName = eventName;
        this.params = params;
        this.reportEnabled = reportEnabled;
        this.appKey = appKey;
        this.reportType = reportType;
        this.source = source;
        this.extras = extras;
    }

    @Override
    public void run() {
        // Any Throwable from recording or sending is swallowed, so the task simply ends.
        try {
            // The enabled flag is passed as 1 or 0. The returned long becomes the EventPayload's
            // start value.
            long start = TrackingSdk.reportEvent(eventName, params, reportEnabled?1:0);
            if (reportEnabled){
                ReportSender.send(
                        TrackingSdk.context,
                        appKey,
                        params,
                        reportType,
                        new EventPayload(source, TrackingSdk.context, start, extras));
            }
        } catch (Throwable t) {
        }
    }
}
