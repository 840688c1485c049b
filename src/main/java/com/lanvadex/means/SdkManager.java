/*
 * A lazily created singleton holding one Context; getInstance is synchronized so that racing first
 * calls share one instance, and the context stays null until setContext runs.
 */
package com.lanvadex.means;

import android.content.Context;

/**
 * 全局保存SDK初始化时的Context。
 */
public class SdkManager {
    private static SdkManager instance;
    private Context context;

    private SdkManager() {
    }

    public static synchronized SdkManager getInstance() {
        if (instance == null) {
            instance = new SdkManager();
        }
        return instance;
    }

    public void setContext(Context context) {
        this.context = context;
    }
}
