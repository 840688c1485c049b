/*
 * Receives AccountHandler's outcomes: sent codes, logins, registrations and generated accounts,
 * each with a Bundle, and onFailed with step 5, 1 or 3 and message text.
 */
package app.listener;

import android.os.Bundle;

import app.account.manage.callback.LoginCallbackInfo;

public interface ThirdPartyListener {
    public void onCodeSent(int id, Bundle data);

    public void onLoginSuccess(LoginCallbackInfo info, Bundle data);

    public void onRegisterSuccess(LoginCallbackInfo info, Bundle data);

    public void onFailed(int step, String tips);

    public void onAccountGenerated(LoginCallbackInfo info, Bundle data, String account, String password);
}
