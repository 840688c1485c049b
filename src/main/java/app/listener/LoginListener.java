package app.listener;

import android.os.Bundle;

/**
 * Callbacks of the forgotten-password flow: code sent, code verified, password reset.
 */
public interface LoginListener {
     void onCodeSent(int code, Bundle data);

     void onFailure(int errorCode, String errorMessage);// 错误code和错误信息

     void onCodeVerified(Bundle b);

     void onPasswordReset(Bundle b);
}
