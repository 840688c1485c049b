/*
 * Forwards tracking calls to ReYunSdk when the isOpenReYun property is "1", and initialises the
 * SDK with an app key, channel id and filtered OAID. The constructor stores the context and loads
 * the properties into static fields, so it must run before any static method, which reads config
 * without a null check. initReYun works on a new thread: it may wait for an OAID, reads it from
 * DeviceInfo, filters it and calls ReYunSdk.init.
 */
package app.sdk2;

import android.content.Context;

import com.lanvadex.means.ConfigKeys;
import com.lanvadex.means.DeviceInfo;
import com.lanvadex.means.ResourceHelper;
import com.lanvadex.msdk.api.sdk.ZsAplication;

import app.tracking.init.ReYunInitInfo;
import app.tracking.init.ReYunSdk;

import java.util.HashMap;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ReYunTracker {
    /**
     * Static state shared by all instances; each construction replaces config and appContext.
     */
    private static Properties config;
    private static Context appContext;
    /**
     * OAID cached by the last initReYun run; when it is null or empty, the next run sleeps before
     * reading.
     */
    private static String oaid;

    public ReYunTracker(Context context){
        this.appContext = context;
        this.config = ResourceHelper.loadProperties(context, ConfigKeys.CONFIG_FILE);
    }

    public static void trackExit(){
        // A missing property defaults to "0", so tracking stays off unless the file sets exactly
        // "1".
        if (config.getProperty("isOpenReYun","0").equals("1")) {
            ReYunSdk.trackExit();
            System.out.println("热云退出事件打点");
        }
    }

    public static void initReYun(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                DeviceInfo deviceInfo = new DeviceInfo();
                if (ReYunTracker.config.getProperty("isOpenReYun","0").equals("1")) {
                    String ryAppkey = ReYunTracker.config.getProperty("ryAppkey", "");
                    String rychannelId = ReYunTracker.config.getProperty("rychannelId", "");
                    // An empty key or channel only prints a warning; init still proceeds with the
                    // empty values.
                    if (ryAppkey.isEmpty()){
                        System.out.println("热云appkey为空");
                    }
                    if (rychannelId.isEmpty()){
                        System.out.println("热云channelId为空");
                    }
                    ReYunInitInfo obj = new ReYunInitInfo();
                    obj.appKey = ryAppkey;
                    obj.channelId = rychannelId;
                    // The six-second wait happens only while no non-empty OAID is cached, e.g. on
                    // the first run; interruption is printed and init continues.
                    if (oaid == null || oaid.equals("")){
                        try {
                            Thread.sleep(6000);
                        }catch (InterruptedException e){
                            e.printStackTrace();
                        }
                    }
                    // The OAID is read again after any wait and overwrites the cache.
                    oaid = deviceInfo.getOaid(appContext);
                    if (oaid == null){
                        obj.oaid = null;
                        System.out.println("获取oaid--"+oaid);
                    }else {
                        // An empty OAID or one starting with five zeros is sent as null, e.g.
                        // "00000abc" becomes null while "1a2b" is kept.
                        Pattern pattern = Pattern.compile("^00000.*");
                        Matcher matcher = pattern.matcher(oaid);
                        boolean matchFound = matcher.matches();
                        if (oaid.equals("") || matchFound) {
                            obj.oaid = null;
                            System.out.println("成功匹配");
                        } else {
                            obj.oaid = oaid;
                        }
                    }
                    System.out.println("热云初始化-----oaid="+obj.oaid);
                    // Init uses ZsAplication's context, not the stored appContext.
                    ReYunSdk.init(ZsAplication.getContext(), obj);
                }
            }
        }).start();
    }

    public static void trackAdClick(String str,String str2){
        if (config.getProperty("isOpenReYun","0").equals("1")) {
            ReYunSdk.trackAdClick(str, str2);
            System.out.println("热云广告点击事件打点");
        }
    }

    public static void trackAdShow(String str,String str2,String str3){
        if (config.getProperty("isOpenReYun","0").equals("1")) {
            ReYunSdk.trackAdShow(str, str2, str3);
            System.out.println("热云展示广告打点");
        }
    }

    public static void trackLogin(String str){
        if (config.getProperty("isOpenReYun","0").equals("1")) {
            ReYunSdk.trackLogin(str);
            System.out.println("热云登录成功打点");
        }
    }

    public static void trackOrder(HashMap<String, Object> hashMap){
        if (config.getProperty("isOpenReYun","0").equals("1")) {
            // The map must hold gameOrder and money; money must parse as an int, e.g. "600" gives
            // 600 while "6.00" throws NumberFormatException, and a missing key throws
            // NullPointerException. Currency is fixed to CNY.
            ReYunSdk.trackOrder(hashMap.get("gameOrder").toString(), "CNY", Integer.parseInt(hashMap.get("money").toString()));
            System.out.println("热云订单号上报打点");
        }
    }

    public static void trackRegister(){
        if (config.getProperty("isOpenReYun","0").equals("1")) {
            // The register type comes from ReYunSdk itself, not from the caller.
            ReYunSdk.trackRegister(ReYunSdk.getRegisterType());
            System.out.println("热云注册事件打点");
        }
    }
}
