package com.lanvadex.msdk.api.sdk;

import android.app.Application;
import android.content.Context;

import app.wechat.ShareConfig;

/**
 * The app's Application: keeps itself as the process-wide context and loads the share IDs.
 */
public class ZsAplication extends Application {
    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        ShareConfig.loadConfig(this);
    }

    public static Context getContext() {
        return context;
    }
}
