/*
 * The Cocos2d-x game's launcher activity: onCreate registers it with JsSdkBridge and starts
 * SdkImpl with one callback. That callback writes SDK results into CallNative's static flags and
 * LoginInfo.loginData and tells the game's script through JsSdkBridge. Login and switch results
 * share one path, logout restarts the game, and exit finishes the activity. Each lifecycle,
 * intent, permission and configuration event first goes to the superclass and is then forwarded
 * with the same arguments to the SdkImpl singleton.
 */
package org.cocos2dx.javascript;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONException;
import org.json.JSONObject;

import app.account.manage.callback.LoginCallbackInfo;
import app.sdk.SdkImpl;
import calls.CallNative;
import calls.JsSdkBridge;
import calls.LoginInfo;
import com.lanvadex.means.ConfigKeys;

/**
 * The game's launcher activity: starts the SDK, turns its results into the flags and scripts the
 * game reads, and forwards the lifecycle calls to it.
 */
public class AppActivity extends Cocos2dxActivity {

    /**
     * One callback lives as long as the activity; code 1 means success for init, login and switch,
     * and any other value is a failure.
     */
    private final LoginCallbackInfo callback = new LoginCallbackInfo() {
        @Override
        public void notifyInitResult(int code, Bundle data) {
            // 初始化结果，1 为成功
            CallNative.isInitSdkResult = code;
            // isInitSdkResult keeps the raw code, failure codes included, before the script is
            // told which way init went.
            if (code == 1) {
                JsSdkBridge.callInitSdkSuccess();
            } else {
                JsSdkBridge.callInitSdkFail(code);
            }
        }

        @Override
        public void notifyLoginResult(int code, Bundle data) {
            onLoginResult(code, data);
        }

        @Override
        public void notifySwitchResult(int code, Bundle data) {
            // 切换账号的登录结果
            onLoginResult(code, data);
        }

        @Override
        public void notifyPayResult(int code, Bundle data) {
            // Pay results are only logged; the game's script hears nothing about them.
            Log.d("AppActivity", "pay result " + code + " " + data);
        }

        @Override
        public void notifyLogout(int code, Bundle data) {
            // Logout restarts the game instead of showing a login form.
            JsSdkBridge.restartGame();
        }

        @Override
        public void notifyExit(int code, Bundle data) {
            // An exit reported by the SDK closes this activity.
            finish();
        }
    };

    /**
     * On success the login bundle becomes LoginInfo.loginData and the SDK's showFloatView() shows
     * the float ball; on failure isLoginResult stays -1,
     * so the next CallNative.login opens the login again.
     */
    private void onLoginResult(int code, Bundle data) {
        if (code == 1) {
            JSONObject loginData = new JSONObject();
            for (String key : data.keySet()) {
                try {
                    // A value JSONObject refuses, such as a non-finite double, is skipped
                    // silently, and the remaining entries still make up the login data.
                    loginData.put(key, data.get(key));
                } catch (JSONException e) {
                }
            }
            LoginInfo.loginData = loginData;
            // The flags are set before the script is called, so they already read as logged in
            // when the game reacts to loginSuccess.
            CallNative.isLoginResult = 1;
            CallNative.isLogining = 0;
            JsSdkBridge.callLoginSuccess(loginData.toString());
            // The float view appears only after a successful login or switch.
            SdkImpl.getInstance().showFloatView();
        } else {
            // isLogining is cleared on both branches, so that a later login can start.
            CallNative.isLogining = 0;
            JsSdkBridge.callLoginFail();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The bridge holds this activity before init starts, so it is in place when any callback
        // calls through it.
        JsSdkBridge.activity = this;
        // The callback above receives this init's result and every later login, switch, pay,
        // logout and exit result.
        SdkImpl.getInstance().init(this, ConfigKeys.CONFIG_FILE, callback);
    }

    /**
     * The engine's splash is not modelled; the SDK's SplashView removes itself after its time.
     */
    public static void hideSplash() {
    }

    @Override
    protected void onStart() {
        // This and every lifecycle method below call super first and then pass the same event on
        // to SdkImpl.
        super.onStart();
        SdkImpl.getInstance().onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        SdkImpl.getInstance().onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        SdkImpl.getInstance().onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        SdkImpl.getInstance().onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        SdkImpl.getInstance().onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SdkImpl.getInstance().onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        SdkImpl.getInstance().onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code, result code and data are passed on unchanged, so the SDK can match
        // results to requests it started with this activity.
        SdkImpl.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        SdkImpl.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        SdkImpl.getInstance().onConfigurationChanged(newConfig);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        SdkImpl.getInstance().onWindowFocusChanged(hasFocus);
    }
}
