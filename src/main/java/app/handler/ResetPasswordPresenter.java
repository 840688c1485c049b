/*
 * Finishes password recovery by sending the new password through ApiClient.resetPasswordUpload and
 * turning the JSON reply into calls on the LoginListener given to the constructor.
 */
package app.handler;

import android.content.Context;
import android.os.Bundle;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import app.listener.LoginListener;
import app.net.ApiClient;
import app.net.RequestCallback;
import com.lanvadex.means.ResourceHelper;

/**
 * 重置密码
 */
public class ResetPasswordPresenter extends BaseHandler<LoginListener> {

    private LoginListener listener;

    public ResetPasswordPresenter(LoginListener listener) {
        this.listener = listener;
    }

    /**
     * Sets the new password, sent encrypted, of an account whose reset code was checked. Success
     * returns the account; a refusal or a network error reports 2.
     */
    public void resetPassword(Context context, ApiClient request, final String account, String newPwd) {
        // account is final so the callback can put it in the success Bundle.
        request.resetPasswordUpload(account, ResourceHelper.encrypt(newPwd), new RequestCallback() {
            @Override
            public void onSuccess(String content) {
                try {
                    JSONObject object = new JSONObject(content);
                    // Both status and info must be present even on success; if either is missing,
                    // the JSONException is only printed and the listener hears nothing.
                    boolean status = object.getBoolean("status");
                    String info = object.getString("info");
                    if (status) {
                        Bundle b = new Bundle();
                        b.putString("account", account);
                        listener.onPasswordReset(b);
                    } else {
                        // The server's info text is passed on as the failure message.
                        listener.onFailure(2, info);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String paramString, IOException paramIOException) {
                // The transport error's message is replaced by a fixed network-error text.
                listener.onFailure(2, "网络错误");
            }
        }, true);
    }
}
