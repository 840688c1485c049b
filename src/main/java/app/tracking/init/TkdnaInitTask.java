/*
 * Starts a device-ID SDK by reflection, passing a proxy listener built on TkdnaCallbackHandler,
 * and calls its cc method after a successful init. The stored IDs and completion normally arrive
 * through that listener; this task runs the callback itself only when the reflective setup throws.
 * The context and credentials are held from construction until run.
 */
package app.tracking.init;

import android.content.Context;

import app.tracking.common.TrackingLog;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

class TkdnaInitTask implements Runnable {
    private String appId;
    private String channel;
    private String secret;
    private Context context;
    CompletionCallback callback;

    TkdnaInitTask(Context ctx, String appId, String channel, String secret, CompletionCallback cb) {
        this.context = ctx;
        this.appId = appId;
        this.channel = channel;
        this.secret = secret;
        this.callback = cb;
    }

    @Override
    public void run() {

        TrackingLog.info("TrackingIO", "start TKDna!!");
        try {
            // If either class cannot be loaded, the catch below runs the callback.
            Class dna = Class.forName("b.f.c.c");
            Class dnaCallback = Class.forName("b.f.c.a");
            Method init = dna
                    .getMethod("init", Context.class, String.class, String.class, String.class, dnaCallback);
            Object dnaListener = Proxy
                    .newProxyInstance(dnaCallback.getClassLoader(),
                            new Class[]{dnaCallback},
                            new TkdnaCallbackHandler(this));
            // init is static; it receives the credentials and the proxy listener, and its boolean
            // result is read as whether the SDK started.
            boolean isInit = (boolean) init.invoke(null, context, appId, channel, secret,
                    dnaListener);
            // In both branches completion is left to the listener; nothing here calls the
            // callback.
            if (isInit) {
                TrackingLog.info("TrackingIO", "inited TKDna!!");
                // cc is looked up and invoked statically with no arguments, only after init
                // returned true.
                Method registerEsidParam = dna
                        .getMethod("cc");
                registerEsidParam.invoke(null);
            } else {
                TrackingLog.info("TrackingIO", "init false TKDna!!");
            }

        } catch (Throwable e) {
            e.printStackTrace();
            TrackingLog.info("TrackingIO", "TKDna error, 请检查tkdna的aar是否正确接入");
            // Any failure in lookup, init or cc runs the callback here, with a null check on the
            // value read once from the field.
            CompletionCallback callback = this.callback;
            if (callback != null){
                callback.onComplete();
            }
        }
    }
}
