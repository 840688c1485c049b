package app.listener;

import android.os.Bundle;

/**
 * Callbacks for a request's outcome, payment, logout and user info.
 */
public interface RegisterListener {
    void onSuccess(int code, Bundle b);

    void onFailure(int errorCode, String errorMessage);

    void onPayResult(Bundle b);

    void onLogout(Bundle b);

    void onUserInfo(Bundle b);
}
