/*
 * Counts down from a given number of ticks, firing onTick after every interval and onFinish when
 * the count reaches zero. A java.util.Timer thread runs one-shot tasks that post an empty Message
 * to the Handler, so remaining changes and callbacks run on the Handler's thread. Each handled
 * tick schedules the next one, and stop cancels the timer, drops any queued tick and reports
 * onCancel.
 */
package calls;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import androidx.annotation.NonNull;

import java.util.Timer;
import java.util.TimerTask;

public class CountdownTimer {
    /**
     * null when idle; start and the handler use it as the running flag.
     */
    private Timer timer;
    private CountdownCallback listener;
    private int tickMs = 1000;
    private int remaining;

    public CountdownTimer(int tickMs, CountdownCallback l) {
        this.listener = l;
        this.tickMs = tickMs;
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 0:
                    // Example: start(3) gives onTick(2), onTick(1), onTick(0) and then onFinish,
                    // about 3 × tickMs in all. A start of 0 or below yields one onTick with a
                    // negative count and schedules nothing more.
                    remaining -= 1;
                    if (listener != null) {
                        listener.onTick(remaining);
                    }
                    if (remaining == 0) {
                        // If stop has already cleared the timer, onFinish is not reported.
                        if (timer == null) {
                            return;
                        }
                        timer.cancel();
                        timer = null;
                        if (listener != null) {
                            listener.onFinish();
                        }
                    } else if (remaining > 0) {
                        // Reuses the same Timer with a new one-shot task, so each interval is
                        // measured from when the previous tick was handled, not at a fixed rate.
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                handler.sendMessage(new Message());
                            }
                        }, tickMs);
                    }
                    break;
            }
        }
    };

    public void start(int remaining) {
        // When a timer is already running, this only stops it and reports onCancel with the time
        // it had left; no new countdown starts.
        if (timer == null) {
            this.remaining = remaining;
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    handler.sendMessage(new Message());
                }
            }, tickMs);
        } else {
            this.stop();
        }
    }

    public void stop() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (handler != null) {
            // Drops a tick that is already queued on the handler.
            handler.removeMessages(0);
        }
        if (listener != null) {
            listener.onCancel(remaining);
        }
    }

    public interface CountdownCallback {
        void onFinish();

        void onTick(int remaining);

        void onCancel(int remaining);
    }
}
