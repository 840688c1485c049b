/*
 * Holds the WeChat, Tencent and Sina app IDs and a redirect URL as static fields, filled from a
 * properties file by loadConfig. Other classes read wechatId directly, so it must be loaded before
 * WeChat login or its callbacks run.
 */
package app.wechat;

import android.content.Context;

import com.lanvadex.means.ConfigKeys;
import com.lanvadex.means.ResourceHelper;

import java.util.Properties;

/**
 * App-wide IDs read from ConfigKeys.CONFIG_FILE. Each stays "" until loadConfig runs, or if its key
 * is absent.
 */
public class ShareConfig {
    public static String wechatId = "";
    public static String tencentId = "";
    public static String sinaId = "";

    public static String redirectUrl = "";

    public static void loadConfig(Context c){
        Properties props = ResourceHelper.loadProperties(c,ConfigKeys.CONFIG_FILE);

        // Each call overwrites all four fields, and a missing key resets its field rather than
        // keeping an earlier value; keys are matched exactly as spelled.
        wechatId = props.getProperty("WetChat_ID","");
        tencentId = props.getProperty("Tecent_ID","");
        sinaId = props.getProperty("Sina_ID","");
        redirectUrl = props.getProperty("REDIRECT_URL", "");
    }

    public static void reloadConfig(Context c){
        // Only repeats loadConfig, so it rereads the file.
        loadConfig(c);
    }

}
