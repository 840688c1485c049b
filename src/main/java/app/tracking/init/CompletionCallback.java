/*
 * Single hook that a background task calls once its work has finished.
 */
package app.tracking.init;

interface CompletionCallback {
    void onComplete();
}
