package app.account.manage.callback;

import android.os.Bundle;

/**
 * A button was pressed in a small dialog: 1 the first (or only) button, 2 the second, 3 the third.
 */
public interface ActionListener {
    void onAction(int code, Bundle data);
}
