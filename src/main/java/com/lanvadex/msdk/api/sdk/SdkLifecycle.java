/*
 * Fills in the BaseSdkController hooks for one concrete SDK setup. Multi-platform login clears
 * loginFlag and requests user info. Success goes to the base class's handleLoginResponse; failure
 * reports login result 2 with an error message. Init completion reports result 1 with the exit
 * flag. The hooks for play time, multi-platform display and event-specific work are empty. Each
 * lifecycle and activity method delegates to the base class first.
 */
package com.lanvadex.msdk.api.sdk;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import app.account.manage.GameConfig;
import app.account.manage.LoginInfo;
import app.account.manage.callback.LoginCallbackInfo;
import app.net.RequestCallback;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkLifecycle extends BaseSdkController {
    /**
     * Kept alongside the copy given to the base constructor. Only the constructor assigns it.
     */
    private LoginCallbackInfo listener;


    public SdkLifecycle(Context context, GameConfig gameRequest, LoginCallbackInfo listener) {
        super(context, gameRequest, listener);
        this.listener = listener;
    }

    /**
     * 请求用户信息
     */
    private void requestUserInfo(HashMap<String, Object> params, LoginInfo LoginInfo, int loginType) {
        // The field names uid, token and account are passed as literals, along with the shared
        // config. The response outcome goes to the callback below.
        BaseSdkController.api.loginUploadFull(params, "uid", "token", "account", LoginInfo, new RequestCallback() {

            @Override
            public void onSuccess(String Json) {
                handleLoginResponse(Json, loginType);
            }

            @Override
            public void onFailure(String body, IOException e) {
                // Failures are reported through the shared callback with code 2, and the message
                // starts with the network error prefix.
                Bundle msg = new Bundle();
                msg.putString("errorMessage", "网络错误" + e.getMessage());
                BaseSdkController.callback.notifyLoginResult(2, msg);
            }
        }, BaseSdkController.config, false);
    }

    @Override
    protected void showMultiPlatformLogin() {

    }

    @Override
    protected void onPlaytimeExpired(Bundle msg, int loginType) {


    }


    @Override
    protected void onInitFinished(LoginCallbackInfo callback, boolean isExit) {
        // Init result code 1 carries the exit flag under the isexit key.
        Bundle msg = new Bundle();
        msg.putBoolean("isexit", isExit);
        callback.notifyInitResult(1, msg);
        System.out.println("我是初始化4444444444444444444444444444444444444444444" + isExit);

    }

    @Override
    protected void doMultiPlatformLogin(HashMap<String, Object> msg, LoginInfo LoginInfo, int loginType) {
        //平台登录
        BaseSdkController.loginFlag = false;
        // The loginType argument is ignored; user info is always requested with type 1.
        requestUserInfo(msg, LoginInfo, 1);
    }

    @Override
    protected void onPayInfoReceived(HashMap<String, Object> pa, Context context, HashMap<String, Object> canshu, JSONObject JsonObject) {
        try {
            // A response without uid throws JSONException, which is only printed; no other payment
            // handling happens.
            String uid = JsonObject.getString("uid"); //接口返回的Id
            System.out.println("到达支付"+uid);


        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onPlaytimeValid() {

    }

    @Override
    public void submitEvent(String event, HashMap<String, Object> eventParams) {
        super.submitEvent(event, eventParams);
        // The base handling runs first; no event name here adds any extra work.
        if (event.equals("logininterface")) {

        } else if (event.equals("loginServer")) {

        } else if (event.equals("creatRoleInfo")) {

        } else if (event.equals("postRoleLevel")) {

        } else if (event.equals("postRoleInfo")) {

        }

    }

    @Override
    public void switchAccount(Context context) {
        // loginFlag is reset after the base class switches the account.
        super.switchAccount(context);
        BaseSdkController.loginFlag = false;
    }

    @Override
    public void logout(Context context) {
        super.logout(context);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int reqCode, String[] permissions, int[] grantResults) {
        // Base handling runs first, and the print follows it.
        super.onRequestPermissionsResult(reqCode, permissions, grantResults);
        System.out.println("我是_Demo");
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }
}
