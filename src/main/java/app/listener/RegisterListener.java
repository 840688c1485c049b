package app.listener;

import android.os.Bundle;

/**
 * Callbacks for a request's outcome, a bound phone, the user info and a changed password.
 */
public interface RegisterListener {
    void onSuccess(int code, Bundle b);

    void onFailure(int errorCode, String errorMessage);

    void onPhoneBound(Bundle b);

    void onUserInfo(Bundle b);

    void onPasswordChanged(Bundle b);
}
