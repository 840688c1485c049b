/*
 * Lists the calls a game makes into the SDK: start-up with its LoginCallbackInfo, login, account
 * switching and logout, third-party login, payment, event reporting, the float view and the
 * forced-exit and failed-login paths.
 */
package app.account.manage.g;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import app.account.manage.callback.LoginCallbackInfo;

import java.util.HashMap;

/**
 * The SDK's public API. SdkBase forwards each call to its static delegate, a BaseSdkController.
 */
public interface SdkDelegate {
    void showFloatView();

    void antiAddictionExit();

    void failLogin();

    void hideFloatView();

    void startSdk(LoginCallbackInfo callback);

    void login(Context context);

    void switchAccount(Context context);

    void logout(Context context);

    void submitEvent(String eventID, HashMap<String, Object> params);

    void thirdPartyLogin(String loginType, String openid, String accessToken, String code);

    void pay(Context context, HashMap<String, Object> params);

    /**
     * From here on each method matches an Activity callback of the same name and arguments.
     */
    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onConfigurationChanged(Configuration newConfig);

    void onDestroy();

    void onNewIntent(Intent intent);

    void onPause();

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    void onRestart();

    void onResume();

    void onStart();

    void onStop();

    void onWindowFocusChanged(boolean hasFocus);
}
