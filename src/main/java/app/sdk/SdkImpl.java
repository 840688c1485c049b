/*
 * Supplies the singleton concrete SDK. getInstance lazily creates one SdkImpl, checking instance
 * before and after locking on the shared lock array so that concurrent first calls create it only
 * once. createDelegate returns an SdkLifecycle built from the given context, config and callback.
 */
package app.sdk;

import android.content.Context;

import app.account.manage.GameConfig;
import app.account.manage.callback.LoginCallbackInfo;
import app.account.manage.g.SdkDelegate;
import com.lanvadex.msdk.api.sdk.SdkLifecycle;

public class SdkImpl extends SdkBase {

    public static SdkImpl getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new SdkImpl();
                }
            }
        }
        return instance;
    }

    /**
     * Private, so getInstance is the only way to get an instance.
     */
    private SdkImpl() {
    }

    @Override
    public SdkDelegate createDelegate(Context context, GameConfig config, LoginCallbackInfo callback) {
        return new SdkLifecycle(context, config, callback);
    }
}
