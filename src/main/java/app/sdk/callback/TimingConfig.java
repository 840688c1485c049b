/*
 * Holds a private static millisecond timeout initialised from AppConstants.code.
 */
package app.sdk.callback;

import app.config.AppConstants;

public class TimingConfig {
    private static long timeoutMs = AppConstants.code;
}
