/*
 * Callback pair for a request: onSuccess takes a string, onFailure takes a message and an
 * IOException.
 */
package app.net;

import java.io.IOException;

public interface RequestCallback {
    void onSuccess(String s);

    void onFailure(String s, IOException e);
}
