/*
 * Runs the two network steps of a forgotten password. sendCode asks the server to send a code to
 * the phone of an account, and verifyCode checks the code the user typed. Each step posts through
 * ApiClient with a RequestCallback and turns the JSON reply, a status flag plus an info field,
 * into calls on the LoginListener given to the constructor. Refusals and network errors reach
 * onFailure with code 2.
 */
package sdk.mvp.base.presenter;

import android.content.Context;
import android.os.Bundle;
import android.provider.Settings;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import app.handler.BaseHandler;
import app.listener.LoginListener;
import app.net.ApiClient;
import app.net.RequestCallback;

/**
 * 忘记密码：发送验证码并校验
 */
public class ForgetPasswordHandler extends BaseHandler<LoginListener> {

    /**
     * The constructor sets this once, and both request callbacks report through it.
     */
    private LoginListener listener;

    public ForgetPasswordHandler(LoginListener listener) {
        this.listener = listener;
    }

    /**
     * Sends a code to the phone bound to account. Success returns id with the phone in the
     * bundle; a refusal, an unreadable reply or a network error reports 2.
     */
    public void sendCode(final int id, ApiClient request, final String phone, String account, Context context) {
        // The request carries the device's ANDROID_ID and the fixed purpose forget_password, and
        // the trailing true is passed through to ApiClient.
        request.requestCaptcha(account, phone, Settings.Secure
                        .getString(context.getContentResolver(), Settings.Secure.ANDROID_ID), "forget_password",
                new RequestCallback() {
                    @Override
                    public void onSuccess(String content) {
                        try {
                            JSONObject object = new JSONObject(content);
                            boolean status = object.getBoolean("status");
                            // info is read before status is looked at, so a reply without info is
                            // unreadable even when status is true: {"status":true} ends in the
                            // code-fetch failure tip.
                            String info = object.getString("info");
                            if (status) {
                                Bundle b = new Bundle();
                                // The phone comes from the argument, not from the reply.
                                b.putString("phone", phone);
                                listener.onCodeSent(id, b);
                            } else {
                                listener.onFailure(2, info);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            listener.onFailure(2, "获取验证码失败");
                        }
                    }

                    @Override
                    public void onFailure(String paramString, IOException paramIOException) {
                        listener.onFailure(2, "网络错误");
                    }
                }, true);
    }

    /**
     * Checks the code; on success the account may set a new password (ResetPasswordPresenter).
     */
    public void verifyCode(Context context, ApiClient request, String account, String code) {
        request.verifyResetCode(account, code, new RequestCallback() {
            @Override
            public void onSuccess(String content) {
                try {
                    JSONObject object = new JSONObject(content);
                    if (object.getBoolean("status")) {
                        Bundle b = new Bundle();
                        // On success info must be an object carrying the account; a string there
                        // throws JSONException instead.
                        b.putString("account", object.getJSONObject("info").getString("account"));
                        listener.onCodeVerified(b);
                    } else {
                        // On refusal info is the server's message, handed to the listener as it
                        // is.
                        listener.onFailure(2, object.getString("info"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String paramString, IOException paramIOException) {
                listener.onFailure(2, "网络错误");
            }
        }, true);
    }
}
