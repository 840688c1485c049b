/*
 * Runs the SDK's startup sequence and guards calls to an SdkDelegate that a subclass creates. init
 * stores the context, reads a debug flag, and loads channel settings into the shared static
 * config. It then overlays an optional splash on the activity's decor view, and either shows the
 * privacy agreement or goes straight to requestPermissions. requestPermissions asks for
 * permissions only on the first run, then always continues to beginInit, which builds the delegate
 * through createDelegate and calls startSdk. Most public methods forward to the static delegate.
 * Before the delegate exists, login, pay, startSdk and the float-view calls report init result 2,
 * while the other calls do nothing.
 */
package app.sdk;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import app.account.manage.ZsInfoLoader;
import app.account.manage.GameConfig;
import app.account.manage.listener.AccountListener;
import app.account.manage.callback.LoginCallbackInfo;
import app.account.manage.g.SdkDelegate;
import app.net.ApiClient;
import app.agreement.AgreementListener;
import app.agreement.AgreementManager;
import account.dialog.SplashView;
import com.lanvadex.means.ConfigKeys;
import com.lanvadex.means.ResourceHelper;
import com.lanvadex.means.SdkManager;
import com.lanvadex.means.permissions.PermissionCallback;
import com.lanvadex.means.permissions.PermissionManager;

import java.util.HashMap;
import java.util.List;
import java.util.Properties;

public abstract class SdkBase implements SdkDelegate {

    protected Context context;
    protected static SdkImpl instance;
    protected static GameConfig config;
    /**
     * Static and null until initSdk runs. It is replaced on every later initSdk call.
     */
    public static SdkDelegate delegate;//被管理接口的具体实现
    /**
     * An empty array used only as a monitor, by SdkImpl.getInstance.
     */
    protected static byte[] lock = new byte[0];
    public LoginCallbackInfo callback;

    //根布局
    private ViewGroup rootView;
    //自定义的开启界面
    private View splashView;

    /**
     * Created in init and handed to DialogManager as its ApiClient.
     */
    private ApiClient stateCache;

    /**
     * Set from the "isdebug" preference in init. logDebug ORs it with the config's debug mode.
     */
    private static boolean debugEnabled = false;

    private SharedPreferences prefs;

    /**
     * Subclass hook, called once each time initSdk runs. Its result becomes the shared delegate.
     */
    public abstract SdkDelegate createDelegate(Context context, GameConfig config, LoginCallbackInfo callback);

    private DialogManager dialogManager;

    /**
     * 在Sdk初始化前做的一些操作
     */
    public synchronized void init(final Context context, String channelFile, LoginCallbackInfo callback) {
        this.context = context;
        SdkManager.getInstance().setContext(context);//全局
        SharedPreferences prefsp = context.getSharedPreferences("zmsdk_prefs", Context.MODE_PRIVATE);
        debugEnabled = prefsp.getBoolean("isdebug", false);
        stateCache = new ApiClient(context);
        this.callback = callback;
        // 载入渠道相关的配置，并启动初始化
        loadChannelConfig(channelFile);

        rootView = (ViewGroup) ((Activity) context).getWindow().getDecorView();
        // 添加闪屏
        splashView = new SplashView((Activity) context);
        // 配置为1时显示闪屏
        Properties properties = ResourceHelper.loadProperties(context, ConfigKeys.CONFIG_FILE);
        // Only the exact value "1" of "issplash" adds the splash; without the key there is none.
        if ("1".equals(properties.getProperty("issplash"))) {
            rootView.addView(splashView);
            splashView.requestFocus();
        }
        // The "time" key defaults to 3000 ms. A non-numeric value throws NumberFormatException and
        // stops init here.
        int showTime = Integer.parseInt(properties.getProperty("time", "3000"));
        System.out.println("闪屏时间：" + showTime);
        // Removal is scheduled whether or not the splash was added above.
        hideSplashAfterDelay(showTime);

        AgreementManager.getInstance().setListener(new AgreementListener() {
            @Override
            public void onRefuse() { }

            // Accepting stores "checked" = true in the "user" prefs, so the next init skips the
            // dialog and calls requestPermissions directly. onRefuse does nothing, so the delegate
            // stays null and the guarded calls keep reporting result 2.
            @Override
            public void onAccept() {
                // 保存隐私是否同意标识防止下次再弹出
                prefs = SdkBase.this.context.getSharedPreferences("user", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("checked", true);
                editor.commit();
                requestPermissions();
            }
        });

        //判断隐私是否已经同意
        Boolean privacyFlag = context.getSharedPreferences("user", Context.MODE_PRIVATE).getBoolean("checked", false);
        if (!privacyFlag) {
            // 弹窗
            AgreementManager.getInstance().show(context, config);
            System.out.println("隐私政策打开-------");
        } else {
            requestPermissions();
        }
    }

    public void requestPermissions() { // 同意后申请权限
        System.out.println("sdk先获取权限");
        // Assigned here because the permission callbacks below write their result through prefs.
        prefs = context.getSharedPreferences("user", Context.MODE_PRIVATE);//存储状态
        PermissionManager.getInstance().setListener(new PermissionCallback() {
            @Override
            public void onAllGranted() {
                System.out.println("sdk获取权限成功");
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("permissionsFlag", "1");
                editor.commit();
            }

            @Override
            public void onDenied(int requestCode, List<String> deniedPermissions) {
                System.out.println("sdk拒绝权限未选中不再提示");
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("permissionsFlag", "2");
                editor.commit();
            }

            @Override
            public void onNeverAskAgain(int requestCode) {
                System.out.println("sdk拒绝权限并且选中不再提示");
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("permissionsFlag", "3");
                editor.commit();
            }
        });

        //获取是否有权限
        String permissionsFlag = context.getSharedPreferences("user", Context.MODE_PRIVATE).getString("permissionsFlag", "0");
        if (permissionsFlag.equals("0")) {// 尚未申请过就去申请
            String[] permissions = {
                    Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            };
            PermissionManager.getInstance().startPermissionActivity((Activity) context, permissions);
        }
        // Runs right after the permission screen is started, without waiting for its result.
        // Initialization therefore does not depend on what the user chooses.
        beginInit(callback);  // 开始初始化
    }

    //关闭欢迎界面
    private void hideSplashAfterDelay(final long delay) {
        // new Handler() binds to the calling thread's Looper, so this code needs a thread that has
        // one, such as the main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (rootView != null) {
                    rootView.removeView(splashView);
                }
            }
        }, delay);
    }

    //获取账号配置文件 载入config方便初始化
    private void loadChannelConfig(String channelFile) {
        Properties properties = ResourceHelper.loadProperties(context, ConfigKeys.CONFIG_FILE);
        // config is static, so every call replaces the object shared by all instances and by
        // logDebug.
        config = GameConfig.fromProperties(context, properties);
        new ZsInfoLoader(context, new AccountListener() {
            @Override
            public void onSuccess(Bundle info) {
                // The loader's bundle overwrites these fields on the same config object. A key
                // that is missing from the bundle sets its field to null.
                config.setAppId(info.getString("gameid"));
                config.setChannelId(info.getString("channel"));
                config.setSubChannelId(info.getString("platform"));
                config.setVersionName(info.getString("version"));
                config.setAreaId(info.getString("area"));
                config.setAdId(info.getString("adid"));
                config.setAdType(info.getString("adtype"));
                config.setAgeFlag(info.getString("kpid"));
                logDebug("测试kpid，，，，，，，，，，，，，，，，，，，" + info.getString("kpid"));
                logDebug("测试cpid，，，，，，，，，，，，，，，，，，，" + info.getString("cpid"));

            }
            @Override
            public void onError(String msg) {

            }
        });
    }

    /**
     * 初始化完成后实例化被管理接口具体实现类
     */
    private void initSdk(LoginCallbackInfo callback) {
        System.out.println("初始化前");
        delegate = createDelegate(context, config, callback);
        // Calls this object's startSdk. delegate was just set, so that call forwards instead of
        // reporting result 2.
        startSdk(callback);
    }

    /**
     * 开始执行初始化
     */
    private void beginInit(LoginCallbackInfo callback) {
        initSdk(callback);
    }

    public static void logError(String error) {
        Log.e("SDKERROR", error);
    }

    public static void logDebug(String debug) {
        // Before loadChannelConfig has set config, only the stored "isdebug" preference can turn
        // logging on.
        boolean isDebug = config != null ? config.getDebugMode() == 1 : false;
        if (isDebug || debugEnabled) {
            Log.v("zssdk_m", debug);
        }
    }

    @Override
    public void showFloatView() {
        // Result code 2 with an "errorMessage" entry tells the caller that the delegate does not
        // exist yet.
        if (delegate == null) {
            // 初始化还未完成时回调错误
            Bundle bundle = new Bundle();
            bundle.putString("errorMessage", "初始化还未完成");
            callback.notifyInitResult(2, bundle);
            return;
        }
        delegate.showFloatView();
    }

    @Override
    public void submitEvent(String eventID, HashMap<String, Object> params) {
        if (delegate != null) {
            delegate.submitEvent(eventID, params);
        }
    }

    @Override
    public void antiAddictionExit() {
        if (delegate != null) {
            delegate.antiAddictionExit();
        }
    }

    @Override
    public void switchAccount(Context context) {
        if (delegate != null) {
            delegate.switchAccount(context);
        }
    }

    @Override
    public void failLogin() {
        if (delegate != null) {
            delegate.failLogin();
        }
    }

    @Override
    public void thirdPartyLogin(String loginType, String openid, String accessToken, String code) {
        if (delegate != null) {
            delegate.thirdPartyLogin(loginType, openid, accessToken, code);
        }
    }

    @Override
    public void logout(Context context) {
        if (delegate != null) {
            delegate.logout(context);
        }
    }

    @Override
    public void startSdk(LoginCallbackInfo callback) {
        if (delegate == null) {
            // 初始化还未完成时回调错误
            Bundle bundle = new Bundle();
            bundle.putString("errorMessage", "初始化还未完成");
            // The error goes to the stored this.callback, while a successful call forwards the
            // callback given as the argument.
            this.callback.notifyInitResult(2, bundle);
            return;
        }
        delegate.startSdk(callback);
    }

    @Override
    public void hideFloatView() {
        if (delegate == null) {
            // 初始化还未完成时回调错误
            Bundle bundle = new Bundle();
            bundle.putString("errorMessage", "初始化还未完成");
            callback.notifyInitResult(2, bundle);
            return;
        }
        delegate.hideFloatView();
    }

    @Override
    public void login(Context context) {
        System.out.println("--------1" + context);
        if (delegate == null) {
            // 初始化还未完成时回调错误
            Bundle bundle = new Bundle();
            bundle.putString("errorMessage", "初始化还未完成");
            callback.notifyInitResult(2, bundle);
            return;
        }
        delegate.login(context);
        System.out.println("----------2");
    }

    @Override
    public void pay(Context mContext, HashMap<String, Object> params) {
        if (delegate == null) {
            // 初始化还未完成时回调错误
            Bundle bundle = new Bundle();
            bundle.putString("errorMessage", "初始化还未完成");
            callback.notifyInitResult(2, bundle);
            return;
        }
        delegate.pay(mContext, params);
    }

    /**
     * The manager is created once, with the stateCache and callback values at that moment. Later
     * calls refresh only its context, so fields reassigned by a later init do not reach it.
     */
    public void showFloatDialog(int type) {
        // 初始化对话框管理器（如果尚未初始化）
        if (dialogManager == null) {
            // 创建DialogManager实例，传入Context和其他依赖项
            dialogManager = new DialogManager(context, stateCache, callback, config);
        }
        // 更新DialogManager中的Context
        dialogManager.updateContext(context);
        // 显示对话框，type参数用于决定显示哪个对话框
        dialogManager.showFloatByType(type);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The lifecycle and result calls from here on are skipped without notice until the
        // delegate exists.
        if (delegate != null) {
            delegate.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (delegate != null) {
            delegate.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public void onDestroy() {
        if (delegate != null) {
            delegate.onDestroy();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        if (delegate != null) {
            delegate.onNewIntent(intent);
        }
    }

    @Override
    public void onPause() {
        if (delegate != null) {
            delegate.onPause();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (delegate != null) {
            delegate.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onRestart() {
        if (delegate != null) {
            delegate.onRestart();
        }
    }

    @Override
    public void onResume() {
        if (delegate != null) {
            delegate.onResume();
        }
    }

    @Override
    public void onStart() {
        if (delegate != null) {
            delegate.onStart();
        }
    }

    @Override
    public void onStop() {
        if (delegate != null) {
            delegate.onStop();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (delegate != null) {
            delegate.onWindowFocusChanged(hasFocus);
        }
    }
}
