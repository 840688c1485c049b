/*
 * Reports the outcome of a payment: reportPay copies the order, adds a success flag and uploads it
 * through the ApiClient built in the constructor, ignoring the answer.
 */
package app.pay;

import android.content.Context;

import java.io.IOException;
import java.util.HashMap;

import app.net.ApiClient;
import app.net.RequestCallback;

/**
 * 支付结果上报
 */
public class PayManager {

    private ApiClient request;

    public PayManager(Context context) {
        this.request = new ApiClient(context);
    }

    /**
     * Reports the order the pay page called paid, with success as "1"/"0". The answer is ignored.
     */
    public void reportPay(HashMap<String, Object> order, boolean success) {
        // Copying leaves the caller's map untouched; a "success" key already in the order is
        // overwritten next.
        HashMap<String, Object> params = new HashMap<String, Object>(order);
        params.put("success", success ? "1" : "0");
        request.uploadPayResult(params, new RequestCallback() {
            @Override
            public void onSuccess(String content) {
            }

            @Override
            public void onFailure(String paramString, IOException paramIOException) {
            }
        });
    }
}
