/*
 * Performs the account actions of the floating window, each as one ApiClient call whose JSON
 * reply, with a boolean "status" and a text "info", is turned into a RegisterListener callback.
 * Successes pass a Bundle; failures pass a code (the caller's id for verification codes, 0 for
 * binding, 5 for password changes) with the server's info or a fixed message. Except for
 * requestUserInfo, account fields come from LoginInfo, so these calls must follow a login.
 */
package app.ui.base.handler;

import android.content.Context;
import android.os.Bundle;
import android.provider.Settings;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import app.account.manage.LoginInfo;
import app.handler.BaseHandler;
import app.listener.RegisterListener;
import app.net.ApiClient;
import app.net.RequestCallback;
import com.lanvadex.means.ResourceHelper;

/**
 * 悬浮窗账号操作：用户信息、绑定手机、修改密码
 */
public class DialogPresenter extends BaseHandler<RegisterListener> {

    /**
     * Receives every result; it is stored as given and used from the request callbacks.
     */
    private RegisterListener listener;

    public DialogPresenter(RegisterListener listener) {
        this.listener = listener;
    }

    /**
     * Fetches the logged-in account's state and bound phone ("" when none). Only an accepted
     * answer reaches the listener.
     */
    public void requestUserInfo(ApiClient request, String account, String uid, String token, String extra) {
        request.queryUserInfo(account, uid, token, new RequestCallback() {
            @Override
            public void onSuccess(String content) {
                try {
                    JSONObject object = new JSONObject(content);
                    // A false status, a network failure or an unparsable reply leave the listener
                    // uncalled; both "state" and "phone" must be present or the whole answer is
                    // dropped.
                    if (object.getBoolean("status")) {
                        JSONObject info = object.getJSONObject("info");
                        Bundle b = new Bundle();
                        b.putString("state", info.getString("state"));
                        b.putString("phone", info.getString("phone"));
                        listener.onUserInfo(b);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String paramString, IOException paramIOException) {
            }
        }, true);
    }

    /**
     * Requests a code for phone in scene. Success returns id with the phone; a refusal, an
     * unreadable reply or a network error reports id.
     */
    public void sendVerificationCode(final int id, ApiClient request, final String phone, Context context, String scene, boolean b) {
        // The device's ANDROID_ID is sent with the account and phone; b is passed through to
        // ApiClient in the slot where the other calls pass true.
        request.requestCaptcha(LoginInfo.account, phone, Settings.Secure
                        .getString(context.getContentResolver(), Settings.Secure.ANDROID_ID), scene,
                new RequestCallback() {
                    @Override
                    public void onSuccess(String content) {
                        try {
                            JSONObject object = new JSONObject(content);
                            boolean status = object.getBoolean("status");
                            // info is read before status is checked, so a reply lacking "info"
                            // lands in the catch and reports failure even when status is true.
                            String info = object.getString("info");
                            if (status) {
                                Bundle b = new Bundle();
                                b.putString("phone", phone);
                                listener.onSuccess(id, b);
                            } else {
                                listener.onFailure(id, info);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Unlike the other actions, an unparsable reply here still reaches the
                            // listener as a failure.
                            listener.onFailure(id, "获取验证码失败");
                        }
                    }

                    @Override
                    public void onFailure(String paramString, IOException paramIOException) {
                        listener.onFailure(id, "网络错误");
                    }
                }, b);
    }

    /**
     * Binds phone to the logged-in account with the code sent for update_phone. Failure code 0.
     */
    public void bindPhone(ApiClient request, final String phone, Context context, String code) {
        request.bindPhoneUpload(LoginInfo.uid, LoginInfo.token, phone, code, new RequestCallback() {
            @Override
            public void onSuccess(String content) {
                try {
                    JSONObject object = new JSONObject(content);
                    boolean status = object.getBoolean("status");
                    // Here a missing "info" or a malformed reply only prints the trace, so the
                    // listener hears neither success nor failure.
                    String info = object.getString("info");
                    if (status) {
                        Bundle b = new Bundle();
                        b.putString("phone", phone);
                        listener.onPhoneBound(b);
                    } else {
                        listener.onFailure(0, info);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String paramString, IOException paramIOException) {
                listener.onFailure(0, "网络错误");
            }
        }, true);
    }

    /**
     * Changes the logged-in account's password; both passwords are sent encrypted. Failure code 5.
     */
    public void changePassword(ApiClient request, Context context, String oldPwd, String newPwd) throws JSONException {
        // changePassword's JSONException cannot come from the callbacks, which catch their own, so
        // it can only arise from the calls on this line; an encrypt that throws stops the request
        // from being made.
        request.changePasswordUpload(LoginInfo.account, LoginInfo.token, ResourceHelper.encrypt(oldPwd),
                ResourceHelper.encrypt(newPwd), new RequestCallback() {
                    @Override
                    public void onSuccess(String content) {
                        try {
                            JSONObject object = new JSONObject(content);
                            boolean status = object.getBoolean("status");
                            String info = object.getString("info");
                            if (status) {
                                // Success carries no data, so an empty Bundle is passed.
                                listener.onPasswordChanged(new Bundle());
                            } else {
                                listener.onFailure(5, info);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(String paramString, IOException paramIOException) {
                        listener.onFailure(5, "网络错误");
                    }
                }, true);
    }
}
