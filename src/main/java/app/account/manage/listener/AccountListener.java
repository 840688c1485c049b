package app.account.manage.listener;

import android.os.Bundle;

/**
 * Data is ready (onSuccess), or loading failed / the list emptied / a page was closed (onError).
 */
public interface AccountListener {
    void onSuccess(Bundle data);

    void onError(String message);
}
