package app.session;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.sdk.SdkImpl;
import com.lanvadex.msdk.api.sdk.BaseSdkController;

/**
 * Play-time timer for a player not yet verified: counts the seconds played and, once they reach
 * BaseSdkController.playtimeLimitSeconds, stops and logs the player out. Once an adult's login has
 * passed (BaseSdkController.adultPassed) it stops without logging out.
 */
public class SessionMonitor {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean running = false;
    private int playedSeconds = 0;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (BaseSdkController.adultPassed) {
                stopMonitor();
                return;
            }
            playedSeconds++;
            // Read at each tick, since the verify answer sets the limit after the monitor starts.
            int limit = BaseSdkController.playtimeLimitSeconds;
            if (limit > 0 && playedSeconds >= limit) {
                stopMonitor();
                SdkImpl.getInstance().antiAddictionExit();
            } else {
                handler.postDelayed(this, 1000);
            }
        }
    };

    public SessionMonitor(Context context) {
    }

    public void startMonitor() {
        if (running) {
            return;
        }
        running = true;
        handler.postDelayed(tick, 1000);
    }

    public void stopMonitor() {
        if (!running) {
            return;
        }
        running = false;
        handler.removeCallbacks(tick);
    }
}
