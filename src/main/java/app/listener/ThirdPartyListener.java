package app.listener;

import android.os.Bundle;

import app.account.manage.callback.LoginCallbackInfo;

/**
 * AccountHandler reports through this. onFailed's step is 1, 3 or 5, depending on the operation.
 */
public interface ThirdPartyListener {
    public void onAccountSuccess(int id, Bundle data);

    public void onRegisterResult(LoginCallbackInfo info, Bundle data);

    public void onPaySuccess(LoginCallbackInfo info, Bundle data);

    public void onFailed(int step, String tips);

    public void onOrderCreated(LoginCallbackInfo info, Bundle data, String str, String num);
}
