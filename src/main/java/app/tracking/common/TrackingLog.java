/*
 * Wraps android.util.Log for the tracking code and reads an asset file as text.
 */
package app.tracking.common;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public final class TrackingLog {

    private TrackingLog() {
    }

    public static void info(String tag, String msg) {
        // String.valueOf turns a null message into the text "null" before it reaches Log.
        Log.i(tag, String.valueOf(msg));
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    /**
     * Reads the named asset as text; "" when it is absent or unreadable.
     */
    public static String readCert(Context context, String certName) {
        try {
            InputStream in = context.getAssets().open(certName);
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                int n;
                // Reads 4 KB at a time until read returns -1 at end of stream, so assets of any
                // size are copied whole.
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
                return out.toString("UTF-8");
            } finally {
                in.close();
            }
        } catch (Exception e) {
            // A missing asset, a read error or a decoding failure all end here as empty text
            // instead of an exception.
            return "";
        }
    }
}
