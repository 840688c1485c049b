package com.lanvadex.means;

import android.content.Context;

import app.sdk2.OaidListener;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Device identifiers. Call from a worker thread: getOaid waits up to 2 s for the answer.
 */
public class DeviceInfo {

    /**
     * Returns the OAID, or null when none arrives in time.
     */
    public String getOaid(Context context) {
        final String[] oaid = new String[1];
        final CountDownLatch latch = new CountDownLatch(1);
        new OaidListener(new OaidListener.OaidCallback() {
            @Override
            public void onOaidReceived(String oaidOrVaid) {
                oaid[0] = oaidOrVaid;
                latch.countDown();
            }
        }).requestOaid(context);
        try {
            latch.await(2, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
        }
        return oaid[0];
    }
}
