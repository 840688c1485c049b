package app.listener;

import android.os.Bundle;

/**
 * Callbacks for login, registration and binding results.
 */
public interface LoginListener {
     void onLoginSuccess(int code, Bundle data);

     void onLoginError(int errorCode, String errorMessage);// 错误code和错误信息

     void onRegisterSuccess(Bundle b);

     void onBindSuccess(Bundle b);
}
