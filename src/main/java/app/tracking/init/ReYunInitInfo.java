package app.tracking.init;

/**
 * Settings for ReYunSdk.init. oaid is null when the device gave none.
 */
public class ReYunInitInfo {
    public String appKey;
    public String channelId;
    public String oaid;

    public ReYunInitInfo() {
    }
}
