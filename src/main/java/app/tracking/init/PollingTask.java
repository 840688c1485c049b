/*
 * Calls TrackingSdk.poll(100) repeatedly, sleeping TrackingSdk.pollInterval after each call, until
 * the result is no longer 100 or anything throws.
 */
package app.tracking.init;

final class PollingTask implements Runnable {
    PollingTask() {
    }

    public void run() {
        int r = 100;
        while (r == 100) {
            try {
                r = TrackingSdk.poll(100);
                Thread.sleep(TrackingSdk.pollInterval);
            } catch (Throwable t) {
                t.printStackTrace();
                break;
            }
        }
    }
}
