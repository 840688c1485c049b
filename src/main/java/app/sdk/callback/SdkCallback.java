/*
 * Callback contract for tracker readiness, a user id, and key/value events.
 */
package app.sdk.callback;

/**
 * SDK 回调接口类
 */
public interface SdkCallback {

    void onTrackerReady(EmptyStub emptyStub);

    void onUserId(String userId);

    void onEvent(String key, String valueJson);
}
