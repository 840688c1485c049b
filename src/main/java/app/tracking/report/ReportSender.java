/*
 * Sends one form-encoded tracking report and tells the caller only whether it was accepted.
 */
package app.tracking.report;

import android.content.Context;

import com.lanvadex.means.ConfigKeys;
import com.lanvadex.means.ResourceHelper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Sends one tracking report to the platform server (server_url + "api/track/report") as a form
 * POST. Call from a worker thread.
 */
public class ReportSender {

    /**
     * Returns true when the server answered HTTP 200.
     */
    public static boolean send(Context context, String appKey, JSONObject params, int reportType,
                               EventPayload payload) throws IOException, JSONException {
        // server_url is read from the properties file on every send and must end in "/" since the
        // path is appended directly; when absent the URL has no protocol and new URL throws
        // MalformedURLException, an IOException.
        String serverUrl = ResourceHelper.loadProperties(context, ConfigKeys.CONFIG_FILE).getProperty("server_url", "");
        // Each value is URL-encoded as a form field; reportType is an int and needs no encoding,
        // and a null params becomes the text "null".
        String body = "appKey=" + encode(appKey)
                + "&reportType=" + reportType
                + "&params=" + encode(String.valueOf(params))
                + "&payload=" + encode(payload.toJson().toString());
        HttpURLConnection conn = (HttpURLConnection) new URL(serverUrl + "api/track/report").openConnection();
        try {
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(15000);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            try {
                out.write(body.getBytes("UTF-8"));
            } finally {
                out.close();
            }
            int code = conn.getResponseCode();
            // The response body is never read; the stream is only closed. getErrorStream may
            // return null, hence the check.
            InputStream in = code == 200 ? conn.getInputStream() : conn.getErrorStream();
            if (in != null) {
                in.close();
            }
            return code == 200;
        } finally {
            // Runs even when writing or reading throws, so the connection is released on every
            // path.
            conn.disconnect();
        }
    }

    private static String encode(String value) throws IOException {
        // A null value is sent as an empty field instead of throwing.
        return URLEncoder.encode(value == null ? "" : value, "UTF-8");
    }
}
