/*
 * Static helpers shared by the SDK that keep no state of their own. They look up resource ids by
 * name, load a Properties file from assets, and make lowercase hex MD5 digests for the sign and
 * the password. They also read this process's memory figure, build JSON and URL-encoded form
 * bodies, and show a toast from any thread. buildSign and encrypt both go through the private md5,
 * so equal input always gives the same 32-character string.
 */
package com.lanvadex.means;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.widget.Toast;

import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.Properties;

/**
 * 资源、配置、签名和提示的静态工具。
 */
public final class ResourceHelper {

    /**
     * Only static members follow, so no instance is ever made.
     */
    private ResourceHelper() {
    }

    /**
     * 按名字查找资源id，找不到时为0。
     */
    public static int getResourceId(String name, String type, String packageName, Context context) {
        return context.getResources().getIdentifier(name, type, packageName);
    }

    /**
     * 读取assets中的配置文件。Never null: a missing or unreadable file gives empty Properties.
     */
    public static Properties loadProperties(Context context, String fileName) {
        Properties properties = new Properties();
        try {
            InputStream in = context.getAssets().open(fileName);
            // The finally block closes the asset stream even when load throws; the IOException
            // then reaches the catch, and whatever keys were read before the failure are still
            // returned.
            try {
                properties.load(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return properties;
    }

    /**
     * 签名：userIp与versionName拼接后的md5。
     */
    public static String buildSign(Context context, String userIp, String versionName) {
        return md5(userIp + versionName);
    }

    /**
     * 密码加密（md5）。
     */
    public static String encrypt(String password) {
        return md5(password);
    }

    /**
     * The dalvikPrivateDirty figure of this process, as BaseSdkController.getMemoryUsageKb reads it.
     */
    public static int getMemoryUsageKb(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only one pid is asked for, so the array has one entry and [0] is this process;
        // Debug.MemoryInfo reports this field in kilobytes.
        return activityManager.getProcessMemoryInfo(new int[]{Process.myPid()})[0].dalvikPrivateDirty;
    }

    public static String toJson(Map<String, ?> map) {
        return new JSONObject(map).toString();
    }

    /**
     * Bundle转为k=v&k=v，值按UTF-8做URL编码。
     */
    public static String encodePostData(Bundle bundle) {
        StringBuilder sb = new StringBuilder();
        try {
            // Pairs come in the Bundle's keySet order, and only values are encoded, while keys are
            // appended as they are.
            for (String key : bundle.keySet()) {
                // A separator goes before every pair but the first, so keys a and b with values 1
                // and 2 give a=1&b=2.
                if (sb.length() > 0) {
                    sb.append("&");
                }
                // Every value must be a String: getString gives null for other types, and
                // URLEncoder.encode does not take null.
                sb.append(key).append("=").append(URLEncoder.encode(bundle.getString(key), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    public static void showToast(final Context context, final String message) {
        // On the main thread the toast is shown at once; from any other thread the same toast is
        // posted to the main looper and shows later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * loginVerify的第一个参数：应用包名。
     */
    public static String getVerifyParam(Context context) {
        return context.getPackageName();
    }

    private static String md5(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                // The mask b & 0xff turns the signed byte into 0 to 255, so byte -1 prints as ff;
                // the 16 digest bytes give 32 hex characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }
}
