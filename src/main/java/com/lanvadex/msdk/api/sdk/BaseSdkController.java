/*
 * Runs a game SDK's account session. Initialization checks the game's parameters with the server.
 * It then picks a login: on sub-channel "1", a saved-token, saved-account or registration dialog;
 * on any other sub-channel, a multi-platform login handed to a subclass. Successful logins pass
 * through onLoginSuccess, which applies real-name and age rules and may start a one-second
 * countdown on timerHandler before the game's LoginCallbackInfo hears success. Most state is
 * static (config, api, callback, sign, flags and the LoginInfo fields), and each constructor call
 * overwrites it, so instances share one session. The constructor must run before other members,
 * since api, config and tracker stay null until then, and sign is set only by a successful
 * initSdk. Payment, game-event reporting, the float view and lifecycle hooks all read this same
 * shared state.
 */
package com.lanvadex.msdk.api.sdk;

import android.Manifest;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.Toast;

import account.dialog.AutoLoginDialog;
import account.dialog.LoginDialog;
import account.dialog.RegisterDialog;
import account.dialog.TokenLoginDialog;
import app.realname.RealNameDialog;
import app.realname.RealNameTipDialog;
import app.account.storage.AccountStorage;
import app.net.ApiClient;
import app.net.RequestCallback;
import app.sdk.DialogManager;
import app.sdk.SdkBase;
import app.account.manage.AccountRecord;
import app.account.manage.GameConfig;
import app.account.manage.LoginInfo;
import app.account.manage.ParamValidator;
import app.account.manage.callback.ActionListener;
import app.account.manage.callback.LoginCallbackInfo;
import app.account.manage.listener.ResultCallback;
import app.account.manage.g.SdkDelegate;
import app.session.SessionMonitor;
import app.sdk2.ReYunTracker;
import pay.dialog.PaySelectDialog;
import app.dialog.variant.LogoutDialog;
import app.dialog.variant.SingleButtonDialog;
import app.dialog.variant.UpdateDialog;
import com.lanvadex.means.ConfigKeys;
import com.lanvadex.means.ResourceHelper;
import com.zalbetro.floatview.FloatViewService;
import com.zalbetro.floatview.TipDialog;

import java.io.IOException;
import java.sql.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses supply the multi-platform pieces (login request, payment continuation, play-time
 * outcome, init completion). This class runs the sub-channel "1" flow and the shared callbacks.
 */
public abstract class BaseSdkController implements SdkDelegate {
    /**
     * Created by the constructor and shared by every request in the class, including the anonymous
     * callbacks.
     */
    protected static ApiClient api = null;
    /**
     * Set by initSdk while its verify request is pending. It is cleared on failure, in
     * startAutoLogin, in clearInitFlag and just before switchAccount restarts init.
     */
    public static boolean initializing = false;
    /**
     * Replaced by each constructor call. The login paths write request and response times, memory
     * samples, login state and result into it, and submitEvent writes the role fields into it.
     */
    public static GameConfig config = null;
    /**
     * Result codes sent to this callback are 1 for success and 2 for failure throughout. Login
     * type 1 reports through notifyLoginResult and any other type through notifySwitchResult.
     */
    protected static LoginCallbackInfo callback = null;
    /**
     * Refreshed from the stored "autoLoginFlag" (default true) each time performLogin finds saved
     * accounts.
     */
    private static boolean autoLogin = true;
    /**
     * Filled from forum_url on a successful init. optString yields "" when the key is absent.
     */
    public static String forumUrl = "";
    protected static Context appContext = null;
    /**
     * is_adult from the latest login or real-name bundle. 0 blocks payment in showPayDialog.
     */
    private static int adultStatus = 0;
    public static boolean sdkReady = false;
    /**
     * Built on a successful init and passed to the stats uploads, the token login dialog and the
     * third-party login; it stays "" until then.
     */
    public static String sign = "";
    /**
     * Built by the constructor from the same api, config and callback, so its reports see later
     * changes to config.
     */
    public static SdkClient reporter = null;
    /**
     * is_auth from the latest login bundle. 0 sends the player to real-name verification.
     */
    private static int authStatus = 0;
    /**
     * Created and initialized by the constructor. onLoginSuccess and the real-name success path
     * use it, so they need a constructed instance first.
     */
    private static ReYunTracker tracker = null;
    /**
     * Started by the constructor and stopped once the player passes real-name verification or logs
     * in as a verified minor with time left.
     */
    private static SessionMonitor sessionMonitor = null;
    /**
     * Set true only by the enterGameView event after a valid uid. Login, logout, switchAccount and
     * clearSession clear it.
     */
    public static boolean gameEntered = false;
    public static boolean loggedIn = false;
    public static boolean loginFlag = false;
    /**
     * Replaced by playtime_limit_time on a successful init. optInt gives 0 when the key is absent,
     * so the default of 300 does not survive a reply without it.
     */
    public static int playtimeLimitSeconds = 300;
    /**
     * From playtime_limit on init (false when absent). When true, handleLoginResponse asks for
     * real-name status before it reports success.
     */
    public static boolean playtimeLimited = false;
    /**
     * Reset at the start of performLogin and set once a login is known to be an adult's. onResume
     * shows the float view only while it is true.
     */
    public static boolean adultPassed = false;
    /**
     * Seconds of play left for a minor, taken from allow_time and decremented by timerHandler.
     */
    private static int allowTime = 0;
    // Counts down the allowed play time once per second and blocks the game when it runs out
    static Handler timerHandler = new Handler() {
        // Built with new Handler(), so it runs on the Looper of the thread that first loads this
        // class, and that thread must have one. Message 1 starts the countdown: it drops queued 1s
        // and 2s and schedules the first 2 one second later. Each 2 subtracts one second. With
        // allowTime 3, ticks fire at about 1, 2 and 3 s, and the dialog appears after the third. The
        // test is == 0, so the chain must start positive; both callers check for this.
        @Override // android.os.Handler
        public void dispatchMessage(Message message) {
            Message message2;
            int i = message.what;
            if (i == 1) {
                Message message3 = new Message();
                message3.what = 2;
                BaseSdkController.timerHandler.removeMessages(1);
                // A running countdown is replaced, not joined by a second one.
                BaseSdkController.timerHandler.removeMessages(2);
                message2 = message3;
            } else if (i != 2) {
                return;
            } else {
                BaseSdkController.allowTime--;
                // allowTime is also written by onLoginSuccess, so a new login during a countdown
                // changes the remaining seconds, and message 1 from that login restarts the chain.
                if (BaseSdkController.allowTime == 0) {
                    BaseSdkController.timerHandler.removeMessages(2);
                    RealNameTipDialog realNameTipDialog = new RealNameTipDialog(BaseSdkController.appContext);
                    realNameTipDialog.setCanceledOnTouchOutside(false);
                    realNameTipDialog.show();
                    return;
                }
                message2 = new Message();
                message2.what = 2;
            }
            BaseSdkController.timerHandler.sendMessageDelayed(message2, 1000L);
        }
    };
    public static boolean debugMode = false;
    public static String sdkTag = "";
    /**
     * Cached by getMemoryUsageKb on each call.
     */
    private ActivityManager activityManager = null;
    /**
     * Null until the service connection delivers the binder and again after a disconnect. Every
     * float view call checks it first.
     */
    private FloatViewService floatService = null;
    /**
     * Both are set only when the config property "test" is "1", and they make submitEvent validate
     * its parameters first.
     */
    private ParamValidator testInterface = null;
    private boolean useTestInterface = false;
    /**
     * Built on first use by showAntiAddictionDialog and reused after that.
     */
    LogoutDialog antiAddictionDialog = null;
    private LoginDialog loginDialog = null;
    private RegisterDialog registerDialog = null;
    /**
     * Holds the last auto-login dialog so it stays referenced while shown.
     */
    private AutoLoginDialog autoLoginDialog = null;
    private TokenLoginDialog threeLoginDialog = null;
    /**
     * Built once by networkErrorHandler and shown again on each later network failure.
     */
    SingleButtonDialog networkErrorDialog = null;
    /**
     * Stored third-party credentials read by startAutoLogin for the token login dialog.
     */
    private String thirdUid = "";
    private String thirdToken = "";
    /**
     * Name shown in the token-login greeting: the stored phone account, or LoginInfo.account when
     * none is stored.
     */
    private String phoneAccount = "";
    private String lastAccount = "";

    /**
     * Called by startAutoLogin off sub-channel "1" with an empty params map, the LoginInfo from
     * buildUserInfo and login type 1.
     */
    protected abstract void doMultiPlatformLogin(HashMap<String, Object> params, LoginInfo loginInfo, int loginType);

    /**
     * Called by startSdk with the callback it was given. isExit is true only when the config
     * property "isexit" is "1".
     */
    protected abstract void onInitFinished(LoginCallbackInfo loginCallbackInfo, boolean isExit);

    /**
     * Called by pay on the multi-platform path when uploadPayment returns status true. It receives
     * the map given to uploadPayment, the context, the game's order map and the reply's info
     * object.
     */
    protected abstract void onPayInfoReceived(HashMap<String, Object> payInfo, Context context, HashMap<String, Object> order, JSONObject info);

    /**
     * Called by handleLoginResponse when the real-name query reports is_outtime.
     * handleLoginResponse sends the game no login result itself in that case.
     */
    protected abstract void onPlaytimeExpired(final Bundle bundle, final int loginType);

    /**
     * Called just before handleLoginResponse reports success when play time has not run out.
     */
    protected abstract void onPlaytimeValid();

    /**
     * Called by antiAddictionExit when the sub-channel is not "1".
     */
    protected abstract void showMultiPlatformLogin();

    /**
     * Picks the login dialog for type i (1 is a first login, anything else a switch). Saved
     * accounts with auto-login on and type 1 open the auto-login dialog. Saved accounts otherwise
     * open the manual login dialog, and no saved accounts open registration. Dialog successes go
     * to onLoginSuccess; failures go to dispatchLoginCallback, except auto-login, which falls back
     * to the manual dialog.
     */
    private void performLogin(final Context context, final int i) {
        StringBuilder sb = new StringBuilder();
        sb.append("登录类型type--");
        sb.append(i);
        System.out.println(sb.toString());
        if (callback != null && config.getAppId() != null) {
            // Any result other than PERMISSION_GRANTED fails the login with code 2 before any
            // dialog opens.
            if (appContext.checkCallingOrSelfPermission(Manifest.permission.INTERNET) != PackageManager.PERMISSION_GRANTED) {
                callback.notifyLoginResult(2, new Bundle());
                ResourceHelper.showToast(appContext, "请确保网络链接正常");
                return;
            }
            // Cleared so the float view stays hidden on resume until this login passes the adult
            // check.
            adultPassed = false;
            final List<AccountRecord> loadAccounts = AccountStorage.loadAccounts(context);
            if (loadAccounts != null && loadAccounts.size() > 0) {
                // A missing stored flag counts as true, so auto-login is on by default.
                autoLogin = (Boolean) AccountStorage.get(appContext, "autoLoginFlag", true);
                // A switch (i != 1) opens the manual dialog even when auto-login is on, so the
                // player can pick another account.
                if (!autoLogin || i != 1) {
                    // A new LoginDialog is built on each call. After show(), setMode passes the
                    // login type i on to it.
                    this.loginDialog = new LoginDialog(appContext, callback, config, api, new ResultCallback() {
                        @Override // app.core.sdk.model.listener.ResultCallback
                        public void onSuccess(int i2, Bundle bundle) {
                            BaseSdkController.onLoginSuccess(i2, bundle);
                        }

                        @Override // app.core.sdk.model.listener.ResultCallback
                        public void onFailure(int i2, Bundle bundle) {
                            BaseSdkController.dispatchLoginCallback(i2, bundle);
                        }
                    });
                    if (this.loginDialog == null || this.loginDialog.isShowing()) {
                        return;
                    }
                    this.loginDialog.show();
                    this.loginDialog.setCanceledOnTouchOutside(false);
                    this.loginDialog.setMode(i);
                    return;
                }
                // The greeting and the auto-login attempt use the first stored account.
                final String userName = loadAccounts.get(0).getUserName();
                AutoLoginDialog autoLoginDialog = new AutoLoginDialog(appContext, "亲爱的" + userName + "，登录中", callback, config, api, new ResultCallback() {
                    @Override // app.core.sdk.model.listener.ResultCallback
                    public void onSuccess(int i2, Bundle bundle) {
                        BaseSdkController.onLoginSuccess(i2, bundle);
                    }

                    @Override // app.core.sdk.model.listener.ResultCallback
                    public void onFailure(int i2, Bundle bundle) {
                        // Before falling back, this user is re-saved with "" and false. The manual
                        // dialog then opens with the same login type i.
                        AccountStorage.saveAccount(BaseSdkController.appContext, userName, "", false);
                        BaseSdkController.this.loginDialog = new LoginDialog(BaseSdkController.appContext, BaseSdkController.callback, BaseSdkController.config, BaseSdkController.api, new ResultCallback() {
                            @Override // app.core.sdk.model.listener.ResultCallback
                            public void onSuccess(int i3, Bundle bundle2) {
                                BaseSdkController.onLoginSuccess(i3, bundle2);
                            }

                            @Override // app.core.sdk.model.listener.ResultCallback
                            public void onFailure(int i3, Bundle bundle2) {
                                BaseSdkController.dispatchLoginCallback(i3, bundle2);
                            }
                        });
                        if (BaseSdkController.this.loginDialog == null || BaseSdkController.this.loginDialog.isShowing()) {
                            return;
                        }
                        BaseSdkController.this.loginDialog.show();
                        BaseSdkController.this.loginDialog.setCanceledOnTouchOutside(false);
                        BaseSdkController.this.loginDialog.setMode(i);
                    }
                });
                this.autoLoginDialog = autoLoginDialog;
                if (autoLoginDialog == null || autoLoginDialog.isShowing()) {
                    return;
                }
                this.autoLoginDialog.show();
                this.autoLoginDialog.setCanceledOnTouchOutside(false);
                this.autoLoginDialog.setMode(i);
                return;
            }
            System.out.println("账号空的走这里----------------------");
            System.out.println("青禾首次登录");
            // Unlike the login dialogs, the registration dialog is built once and reused. A repeat
            // call while it is showing does nothing, and later calls reopen the same instance.
            if (this.registerDialog == null) {
                // Built with the caller's context rather than appContext.
                this.registerDialog = new RegisterDialog(context, callback, config, api, new ResultCallback() {
                    @Override // app.core.sdk.model.listener.ResultCallback
                    public void onSuccess(int i2, Bundle bundle) {
                        BaseSdkController.onLoginSuccess(i2, bundle);
                    }

                    @Override // app.core.sdk.model.listener.ResultCallback
                    public void onFailure(int i2, Bundle bundle) {
                        BaseSdkController.dispatchLoginCallback(i2, bundle);
                    }
                });
            }
            if (this.registerDialog == null || this.registerDialog.isShowing()) {
                return;
            }
            System.out.println("注册界面已打开过");
            this.registerDialog.show();
            this.registerDialog.setCanceledOnTouchOutside(false);
            this.registerDialog.setMode(i);
            return;
        }
        // Reached when callback or the app id is null. The game hears a failure with an
        // errorMessage.
        Bundle bundle = new Bundle();
        bundle.putString("errorMessage", "必要参数不能为空");
        callback.notifyLoginResult(2, bundle);
    }

    /**
     * Handles the multi-platform login response str for login type i. Any exception, including a
     * missing JSON key, fails the login. The raw response goes into config before parsing.
     */
    protected void handleLoginResponse(String str, final int i) {
        try {
            // Response time and memory are recorded before parsing, so even an unreadable reply
            // leaves them in config.
            Date date = new Date(System.currentTimeMillis());
            config.setResponseTimeMillis(date.getTime());
            config.setMemoryAfter(getMemoryUsageKb());
            config.setLoginResult(str);
            // new JSONObject throws on malformed text, and getBoolean throws when status is
            // missing. Both land in the catch, which reports a failure for type i.
            JSONObject jSONObject = new JSONObject(str);
            if (jSONObject.getBoolean("status")) {
                config.setLoginState("1");
                JSONObject jSONObject2 = new JSONObject(str).getJSONObject("info");
                LoginInfo.token = jSONObject2.getString("token");
                // For app ids "13" and "8", LoginInfo.uid comes from info.extend.tg_uid, while the
                // bundle still carries info.uid. Example: info {uid:"5", extend:{tg_uid:"9"}}
                // gives LoginInfo.uid "9" and a bundle uid of "5".
                if ("13".equals(config.getAppId()) || "8".equals(config.getAppId())) {
                    LoginInfo.uid = new JSONObject(str).optJSONObject("info").optJSONObject("extend").getString("tg_uid");
                } else {
                    LoginInfo.uid = jSONObject2.getString("uid");
                }
                final Bundle bundle = new Bundle();
                // getString throws when uid, puid or token is missing, which sends the login to
                // the catch as a failure.
                bundle.putString("uid", "" + jSONObject2.getString("uid"));
                bundle.putString("puid", jSONObject2.getString("puid") + "");
                bundle.putString("token", "" + jSONObject2.getString("token"));
                SdkBase.logDebug("登陆成功");
                config.setLoginResult("多平台登陆成功" + str);
                // The stats upload is sent without waiting, and its result is ignored.
                api.uploadLoginStats(config, new RequestCallback() {
                    @Override // app.net.RequestCallback
                    public void onSuccess(String str2) {
                    }

                    @Override // app.net.RequestCallback
                    public void onFailure(String str2, IOException iOException) {
                    }
                }, sign);
                // With play-time limits on, success waits for the server's real-name reply.
                // is_outtime true hands control to onPlaytimeExpired. An unreadable reply only
                // prints its stack trace, and the game hears nothing.
                if (playtimeLimited) {
                    api.queryRealNameStatus(LoginInfo.uid, LoginInfo.token, new RequestCallback() {
                        @Override // app.net.RequestCallback
                        public void onSuccess(String str2) {
                            try {
                                if (new JSONObject(str2).getBoolean("is_outtime")) {
                                    BaseSdkController.this.onPlaytimeExpired(bundle, i);
                                    return;
                                }
                                BaseSdkController.this.onPlaytimeValid();
                                if (i == 1) {
                                    BaseSdkController.callback.notifyLoginResult(1, bundle);
                                } else {
                                    BaseSdkController.callback.notifySwitchResult(1, bundle);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override // app.net.RequestCallback
                        public void onFailure(String str2, IOException iOException) {
                            ResourceHelper.showToast(BaseSdkController.appContext, "网络请求错误");
                            // A failed real-name query fails the login or the switch, chosen by
                            // type i.
                            if (i == 1) {
                                BaseSdkController.callback.notifyLoginResult(2, bundle);
                            } else {
                                BaseSdkController.callback.notifySwitchResult(2, bundle);
                            }
                        }
                    });
                } else if (i == 1) {
                    callback.notifyLoginResult(1, bundle);
                } else {
                    callback.notifySwitchResult(1, bundle);
                }
            } else {
                // A false status always reports through notifyLoginResult, whatever the login type.
                config.setLoginState("0");
                config.setLoginResult("多平台登陆失败" + str);
                SdkBase.logDebug("登陆失败" + str);
                Bundle bundle2 = new Bundle();
                bundle2.putString("errorMessage", "登陆失败" + str);
                callback.notifyLoginResult(2, bundle2);
            }
            // Sent after both outcomes, once loginState holds the "1" or "0" marker.
            api.uploadLoginPerfStats(config, new RequestCallback() {
                @Override // app.net.RequestCallback
                public void onSuccess(String str2) {
                }

                @Override // app.net.RequestCallback
                public void onFailure(String str2, IOException iOException) {
                }
            }, sign);
        } catch (Exception unused) {
            // The catch picks the callback by type i, so type 1 fails through notifyLoginResult
            // and other types through notifySwitchResult.
            dispatchLoginCallback(i, new Bundle());
        }
    }

    /**
     * Replaces the shared static state and starts tracking and the session monitor. It then starts
     * and binds the float view service. If starting or binding throws,
     * the error is swallowed and no float view appears.
     */
    public BaseSdkController(Context context, GameConfig gameConfig, LoginCallbackInfo loginCallbackInfo) {
        // These statics are shared, so a second controller replaces the first one's context,
        // callback and config for every instance.
        appContext = context;
        callback = loginCallbackInfo;
        config = gameConfig;
        SdkBase.logDebug("调用 初始化打印的信息sdk版本" + config.getVersionName() + "本地平台判断" + config.getSubChannelId() + "游戏id" + config.getAppId() + "渠道号" + config.getChannelId() + "地区" + config.getAreaId());
        // Created before reporter and the login dialogs, which take it as an argument.
        api = new ApiClient(appContext);
        reporter = new SdkClient(api, context, config, loginCallbackInfo);
        tracker = new ReYunTracker(appContext);
        tracker.initReYun();
        sessionMonitor = new SessionMonitor(appContext);
        // The monitor runs from construction until real-name verification or a verified minor's
        // login stops it.
        sessionMonitor.startMonitor();
        try {
            Intent intent = new Intent(appContext.getApplicationContext(), FloatViewService.class);
            // Restricting the intent to this app's package keeps the start and bind requests
            // inside the app.
            intent.setPackage(appContext.getPackageName());
            appContext.getApplicationContext().startService(intent);
            // Binding completes asynchronously. The connection then creates the float view and
            // calls showFloatView().
            appContext.getApplicationContext().bindService(intent, this.floatServiceConnection, Context.BIND_AUTO_CREATE);
        } catch (Exception unused) {
        }
    }

    /**
     * Instance field initializers run before the constructor body, so this connection is already
     * non-null when the constructor binds, even though it is declared later.
     */
    private final ServiceConnection floatServiceConnection = new ServiceConnection() {
        @Override // android.content.ServiceConnection
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // The cast expects the binder of a local FloatViewService; another binder type would
            // throw ClassCastException here.
            BaseSdkController.this.floatService = ((FloatViewService.LocalBinder) iBinder).getService();
            System.out.println("链接服务的context--" + BaseSdkController.appContext);
            BaseSdkController.this.floatService.createFloatView(BaseSdkController.appContext);
            // showFloatView() shows the float view only on the single-platform channel.
            BaseSdkController.this.showFloatView();
        }

        @Override // android.content.ServiceConnection
        public void onServiceDisconnected(ComponentName componentName) {
            // With the reference cleared, hideFloatView, resetFloatView and showFloatView do
            // nothing until the next connection.
            BaseSdkController.this.floatService = null;
        }
    };

    /**
     * Always reports failure (code 2). Type 1 goes through notifyLoginResult, any other type through
     * notifySwitchResult.
     */
    public static void dispatchLoginCallback(int i, Bundle bundle) {
        if (i == 1) {
            callback.notifyLoginResult(2, bundle);
        } else {
            callback.notifySwitchResult(2, bundle);
        }
    }

    /**
     * Applies the real-name and age rules to a login bundle holding is_auth, is_adult and
     * allow_time; Bundle.getInt returns 0 for any missing key. An unverified player goes to
     * real-name verification, a verified minor gets the countdown or the block dialog, and an
     * adult is logged in. The game hears success only after these checks.
     */
    public static void onLoginSuccess(final int i, final Bundle bundle) {
        // Tracks LoginInfo.uid as it stands on entry; thirdPartyLogin sets it before calling here.
        tracker.trackLogin(LoginInfo.uid);
        authStatus = bundle.getInt("is_auth");
        adultStatus = bundle.getInt("is_adult");
        final int i2 = bundle.getInt("allow_time");
        allowTime = i2;
        // is_auth 0 opens verification whatever is_adult says. Example: is_auth 0 and is_adult 1
        // still opens the dialog.
        if (authStatus == 0) {
            System.out.println("未实名用户");
            // The dialog's own result bundle supplies fresh is_adult and allow_time. The login
            // result still passes the original login bundle to the game.
            RealNameDialog realNameDialog = new RealNameDialog(appContext, config, api, new ResultCallback() {
                @Override // app.core.sdk.model.listener.ResultCallback
                public void onSuccess(int i3, Bundle bundle2) {
                    // Verification counts as a registration for tracking, and it ends the
                    // unverified player's session limit.
                    BaseSdkController.tracker.trackRegister();
                    BaseSdkController.sessionMonitor.stopMonitor();
                    BaseSdkController.adultStatus = bundle2.getInt("is_adult");
                    BaseSdkController.allowTime = bundle2.getInt("allow_time");
                    // Adults finish the login with code 1. A minor with no time left gets the
                    // block dialog; with time left, the login and the countdown.
                    if (BaseSdkController.adultStatus != 0) {
                        BaseSdkController.adultPassed = true;
                        if (i == 1) {
                            BaseSdkController.callback.notifyLoginResult(1, bundle);
                            return;
                        } else {
                            BaseSdkController.callback.notifySwitchResult(1, bundle);
                            return;
                        }
                    } else if (BaseSdkController.allowTime <= 0) {
                        RealNameTipDialog realNameTipDialog = new RealNameTipDialog(BaseSdkController.appContext);
                        realNameTipDialog.setCanceledOnTouchOutside(false);
                        realNameTipDialog.show();
                    } else {
                        // The countdown starts from the allow_time just read, so 600 gives the
                        // player ten minutes before the block dialog.
                        BaseSdkController.timerHandler.sendEmptyMessage(1);
                        if (i == 1) {
                            BaseSdkController.callback.notifyLoginResult(1, bundle);
                        } else {
                            BaseSdkController.callback.notifySwitchResult(1, bundle);
                        }
                    }
                }

                @Override // app.core.sdk.model.listener.ResultCallback
                public void onFailure(int i3, Bundle bundle2) {
                    // A failed verification is only logged; the game is not told.
                    System.out.println("ZsPlatform--实名认证失败");
                }
            });
            realNameDialog.show();
            realNameDialog.setCanceledOnTouchOutside(false);
        } else if (adultStatus == 0) {
            // Example: allow_time 0 or -5 shows the block dialog and sends no callback.
            if (i2 <= 0) {
                RealNameTipDialog realNameTipDialog = new RealNameTipDialog(appContext);
                realNameTipDialog.setCanceledOnTouchOutside(false);
                realNameTipDialog.show();
            } else {
                // Verified: the unverified player's time limit no longer applies, the minor's does.
                sessionMonitor.stopMonitor();
                timerHandler.sendEmptyMessage(1);
                if (i == 1) {
                    callback.notifyLoginResult(1, bundle);
                } else {
                    callback.notifySwitchResult(1, bundle);
                }
            }
        } else {
            // Verified adult (is_auth and is_adult both non-zero). The flag lets onResume bring
            // the float view back.
            adultPassed = true;
            if (i == 1) {
                callback.notifyLoginResult(1, bundle);
            } else {
                callback.notifySwitchResult(1, bundle);
            }
        }
    }

    /**
     * Runs after a successful init for login type 1. On sub-channel "1" it uses the stored
     * third-party token when one exists and performLogin otherwise. On other sub-channels it
     * records timing and hands off to doMultiPlatformLogin.
     */
    private void startAutoLogin() {
        // Init ends here whichever path follows, so the flag is cleared first.
        initializing = false;
        if (config.getSubChannelId().equals("1")) {
            SdkBase.logDebug("调用单平台登陆");
            // Both stored values must be non-empty for the token path. Example: a stored uid with
            // an empty token falls back to performLogin.
            this.thirdUid = (String) AccountStorage.get(appContext, "threeLoginUid", "");
            this.thirdToken = (String) AccountStorage.get(appContext, "threeLoginToken", "");
            if ("".equals(this.thirdUid) || "".equals(this.thirdToken)) {
                SdkBase.logDebug("调用单平台登录");
                performLogin(appContext, 1);
                return;
            }
            this.thirdUid = (String) AccountStorage.get(appContext, "threeLoginUid", "");
            this.thirdToken = (String) AccountStorage.get(appContext, "threeLoginToken", "");
            this.phoneAccount = (String) AccountStorage.get(appContext, "phoneAccount", "");
            if ("".equals(this.thirdUid) || "".equals(this.thirdToken)) {
                return;
            }
            // Without a saved phone account, the greeting uses LoginInfo.account. With one, the
            // stored wxdata is cleared.
            if ("".equals(this.phoneAccount)) {
                this.phoneAccount = LoginInfo.account;
                System.out.println("执行微信自动登录--" + this.phoneAccount);
            } else {
                AccountStorage.put(appContext, "wxdata", "");
                System.out.println("执行手机自动登录--" + this.phoneAccount);
            }
            // The token dialog gets the stored uid and token plus the sign built during init. It
            // reports through onLoginSuccess or dispatchLoginCallback.
            this.threeLoginDialog = new TokenLoginDialog(appContext, "亲爱的" + this.phoneAccount + "，登录中", callback, config, api, this.thirdUid, this.thirdToken, sign, new ResultCallback() {
                @Override // app.core.sdk.model.listener.ResultCallback
                public void onSuccess(int i, Bundle bundle) {
                    BaseSdkController.onLoginSuccess(i, bundle);
                }

                @Override // app.core.sdk.model.listener.ResultCallback
                public void onFailure(int i, Bundle bundle) {
                    BaseSdkController.dispatchLoginCallback(i, bundle);
                }
            });
            if (this.threeLoginDialog == null || this.threeLoginDialog.isShowing()) {
                return;
            }
            this.threeLoginDialog.show();
            this.threeLoginDialog.setCanceledOnTouchOutside(false);
            // The mode is the loginType stored by initSdk, which is 1 on this path because initSdk
            // calls startAutoLogin only for type 1.
            this.threeLoginDialog.setMode(this.loginType);
            return;
        }
        SdkBase.logDebug("调用多平台登陆");
        long currentTimeMillis = System.currentTimeMillis();
        Date date = new Date(currentTimeMillis);
        // The request time recorded here pairs with the response time that handleLoginResponse
        // records.
        config.setRequestTimeMillis(currentTimeMillis);
        // requestTimeText carries the same millisecond value as requestTimeMillis, as a decimal
        // string.
        config.setRequestTimeText(date.getTime() + "");
        System.out.println("请求时间" + config.getRequestTimeText());
        // This memoryBefore sample pairs with the memoryAfter sample taken when the reply is
        // handled.
        config.setMemoryBefore(getMemoryUsageKb());
        // An empty map goes to the subclass, which receives the params for the request in it.
        final HashMap hashMap = new HashMap();
        final LoginInfo buildUserInfo = buildUserInfo();
        doMultiPlatformLogin(hashMap, buildUserInfo, 1);
    }

    /**
     * The context argument is not used; only the shared init flag is cleared.
     */
    public void clearInitFlag(Context context) {
        initializing = false;
    }

    public void stopFloatService() {
        // Exit tracking runs even if stopping the service then fails.
        ReYunTracker.trackExit();
        try {
            // unbindService throws IllegalArgumentException when the connection is not bound, and
            // the catch swallows that.
            appContext.getApplicationContext().stopService(new Intent(appContext.getApplicationContext(), FloatViewService.class));
            appContext.getApplicationContext().unbindService(this.floatServiceConnection);
        } catch (Exception unused) {
        }
    }

    /**
     * Counts onResume calls for the life of this instance and is never reset.
     */
    private int resumeCount = 0;
    /**
     * Login type from the last initSdk, 1 until then. thirdPartyLogin, failLogin, the network
     * error dialog and the token dialog use it.
     */
    private int loginType = 1;

    /**
     * Verifies the game's parameters with the server, then continues by type i. Type 1 goes to
     * startAutoLogin. Type 2 goes to performLogin on sub-channel "1", or only records request
     * timing on other sub-channels. Any other type stops after the init values are stored. A false
     * status may open an update dialog, and a network failure opens the network error dialog
     * through networkErrorHandler.
     */
    public void initSdk(final int i) {
        this.loginType = i;
        initializing = true;
        System.out.println("初始化监听值" + callback);
        api.loginVerify(ResourceHelper.getVerifyParam(appContext), config, new RequestCallback() {
            @Override // app.net.RequestCallback
            public void onSuccess(String str) {
                try {
                    JSONObject jSONObject = new JSONObject(str);
                    if (jSONObject.getBoolean("status")) {
                        SdkBase.logDebug("参数验证正确,areaid,sdkver");
                        JSONObject jSONObject2 = new JSONObject(str).getJSONObject("info");
                        BaseSdkController.forumUrl = jSONObject2.optString("forum_url");
                        BaseSdkController.playtimeLimitSeconds = jSONObject2.optInt("playtime_limit_time");
                        BaseSdkController.playtimeLimited = jSONObject2.optBoolean("playtime_limit");
                        System.out.println("///////////" + jSONObject2.optBoolean("playtime_limit"));
                        // The sign depends on the user IP and version name held in config at this
                        // moment, and every later signed request reuses it.
                        BaseSdkController.sign = ResourceHelper.buildSign(BaseSdkController.appContext, BaseSdkController.config.getUserIp(), BaseSdkController.config.getVersionName());
                        // The login-view stats upload is sent without waiting, and its result is
                        // ignored.
                        BaseSdkController.api.uploadLoginViewStats(BaseSdkController.config, new RequestCallback() {
                            @Override // app.net.RequestCallback
                            public void onSuccess(String str2) {
                            }

                            @Override // app.net.RequestCallback
                            public void onFailure(String str2, IOException iOException) {
                            }
                        }, BaseSdkController.sign, false);
                        if (i == 1) {
                            BaseSdkController.this.startAutoLogin();
                        } else if (i == 2) {
                            // A multi-platform switch only records request time and memory and
                            // clears the init flag. This method sends no login request on that
                            // path.
                            if (!BaseSdkController.config.getSubChannelId().equals("1")) {
                                long currentTimeMillis = System.currentTimeMillis();
                                Date date = new Date(currentTimeMillis);
                                BaseSdkController.config.setRequestTimeMillis(currentTimeMillis);
                                BaseSdkController.config.setRequestTimeText(date.getTime() + "");
                                System.out.println("请求时间" + BaseSdkController.config.getRequestTimeText());
                                BaseSdkController.config.setMemoryBefore(BaseSdkController.this.getMemoryUsageKb());
                                System.out.println("这里是实现多平台切换账号接口");
                                BaseSdkController.this.clearInitFlag(BaseSdkController.appContext);
                            } else {
                                BaseSdkController.this.performLogin(BaseSdkController.appContext, 2);
                            }
                        }
                    } else {
                        // Any false status ends init; the game receives no login callback here.
                        BaseSdkController.initializing = false;
                        // getString throws when info is missing, which lands in the catch.
                        SdkBase.logDebug("认证返回值" + jSONObject.getString("info"));
                        JSONObject jSONObject3 = new JSONObject(str).getJSONObject("info");
                        // State "0" closes the flow quietly, with no dialog and no callback.
                        if (jSONObject3.optString("state").equals("0")) {
                            return;
                        }
                        UpdateDialog updateDialog = new UpdateDialog(BaseSdkController.appContext, new ActionListener() {
                            @Override // app.core.sdk.model.listener.ActionListener
                            public void onAction(int i3, Bundle bundle) {
                                // Only action 2 opens the reply's url in a viewer; other actions
                                // do nothing.
                                if (i3 != 2) {
                                    return;
                                }
                                Uri parse = Uri.parse(jSONObject3.optString("url"));
                                Intent intent = new Intent(Intent.ACTION_VIEW, parse);
                                BaseSdkController.appContext.startActivity(intent);
                            }
                        }, (jSONObject3.optString("state").equals("1") || !jSONObject3.optString("state").equals("2")) ? 1 : 2, jSONObject3.optString("message").replaceAll("enter", "\n"));
                        if (updateDialog.isShowing()) {
                            return;
                        }
                        updateDialog.show();
                    }
                } catch (Exception unused) {
                    System.out.println("初始化出现异常了-------------");
                    BaseSdkController.initializing = false;
                }
            }

            @Override // app.net.RequestCallback
            public void onFailure(String str, IOException iOException) {
                BaseSdkController.initializing = false;
                SdkBase.logDebug("网络连接错误");
                Message message = new Message();
                message.what = 1;
                // Posting to networkErrorHandler shows the dialog on the Looper of the thread that
                // built this controller, not on the thread running the callback.
                BaseSdkController.this.networkErrorHandler.sendMessage(message);
            }
        }, true);
    }

    /**
     * Created with new Handler() during construction, so the constructing thread must have a
     * Looper. Any message shows the network error dialog; its confirm button fails the pending
     * login or switch through sendErrorCallback with the stored loginType.
     */
    Handler networkErrorHandler = new Handler() {
        @Override // android.os.Handler
        public void handleMessage(Message message) {
            if (BaseSdkController.this.networkErrorDialog == null) {
                BaseSdkController.this.networkErrorDialog = new SingleButtonDialog(BaseSdkController.appContext, new ActionListener() {
                    @Override // app.core.sdk.model.listener.ActionListener
                    public void onAction(int i, Bundle bundle) {
                        BaseSdkController.this.sendErrorCallback(BaseSdkController.callback, 2, "网络连接错误", BaseSdkController.this.loginType);
                    }
                }, "网络连接错误", "确定");
            }
            // Not cancelable, so the player must press the button, and only that press sends the
            // failure to the game.
            BaseSdkController.this.networkErrorDialog.setCancelable(false);
            BaseSdkController.this.networkErrorDialog.show();
        }
    };

    /**
     * Reads dalvikPrivateDirty for the first entry from getRunningAppProcesses; an empty list
     * throws IndexOutOfBoundsException. The value is stored as memoryBefore before a login and as
     * memoryAfter after it.
     */
    public int getMemoryUsageKb() {
        this.activityManager = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = this.activityManager.getRunningAppProcesses();
        int pid = runningAppProcesses.get(0).pid;
        // dalvikPrivateDirty is in kilobytes, which matches the method name.
        return this.activityManager.getProcessMemoryInfo(new int[]{pid})[0].dalvikPrivateDirty;
    }

    /**
     * Copies config into a fresh LoginInfo with this exact pairing: user IP to account id, app id
     * to login time, sub-channel to last login time, channel to password, area to user name, and
     * app key to app key. The receiver of this object reads the fields under those names.
     */
    public LoginInfo buildUserInfo() {
        LoginInfo loginInfo = new LoginInfo();
        loginInfo.setAccountId(config.getUserIp());
        loginInfo.setLoginTime(config.getAppId());
        loginInfo.setLastLoginTime(config.getSubChannelId());
        loginInfo.setPassword(config.getChannelId());
        loginInfo.setUserName(config.getAreaId());
        loginInfo.setAppKey(config.getAppKey());
        return loginInfo;
    }

    /**
     * i picks the payment options handed to PaySelectDialog (1, 2 or 3 from pay).
     * adultStatus 0 blocks payment, and it is 0 before any login too. When blocked, a hidden float
     * view is brought back (if the float service is bound) and DialogManager.showing is cleared.
     */
    public void showPayDialog(Context context, HashMap<String, Object> hashMap, int i) {
        if (adultStatus == 0) {
            new TipDialog(context, "未成年禁止充值").show();
            // If the float view is already showing, the method returns here and leaves
            // DialogManager.showing as it was.
            if (this.floatService != null && this.floatService.isFloatViewShown()) {
                return;
            }
            showFloatView();
            DialogManager.showing = false;
            return;
        }
        // The dialog receives the shared api and callback, so pay results reach the game's
        // callback.
        new PaySelectDialog(context, api, hashMap, callback, i).show();
    }

    /**
     * No-op while the float service is unbound.
     */
    public void resetFloatView() {
        if (this.floatService != null) {
            this.floatService.resetFloatView();
        }
    }

    /**
     * The dialog is built once with a fixed anti-addiction message. Its confirm ends the session
     * through clearSession and then tells the game to exit with code 1.
     */
    public void showAntiAddictionDialog() {
        if (this.antiAddictionDialog == null) {
            this.antiAddictionDialog = new LogoutDialog(appContext, new ActionListener() {
                @Override // app.core.sdk.model.listener.ActionListener
                public void onAction(int i, Bundle bundle) {
                    SdkBase.logDebug("防沉迷强制退出");
                    BaseSdkController.this.clearSession(BaseSdkController.appContext);
                    BaseSdkController.callback.notifyExit(1, new Bundle());
                }
            }, true, "防沉迷提示", "根据国家相关规定的要求，您今日的累计游戏时间已超过相关规定限额，给您来带的不便请谅解，祝您游戏愉快。", "确定");
        }
        // A second call while the dialog is up does nothing.
        if (this.antiAddictionDialog == null || this.antiAddictionDialog.isShowing()) {
            return;
        }
        this.antiAddictionDialog.show();
    }

    /**
     * Ends the session in memory: flags cleared, the online state reported false without waiting,
     * LoginInfo emptied and the float service stopped. Stored third-party credentials are kept,
     * unlike in logout.
     */
    public void clearSession(Context context) {
        gameEntered = false;
        loggedIn = false;
        api.manageOnlineService(false, context, config, new RequestCallback() {
            @Override // app.net.RequestCallback
            public void onSuccess(String str) {
            }

            @Override // app.net.RequestCallback
            public void onFailure(String str, IOException iOException) {
            }
        });
        LoginInfo.uid = "";
        LoginInfo.token = "";
        LoginInfo.account = "";
        stopFloatService();
    }

    @Override // app.core.sdk.model.listener.SdkDelegate
    public void failLogin() {
        // Uses the type from the last initSdk, so a first login fails through notifyLoginResult
        // and a switch through notifySwitchResult.
        dispatchLoginCallback(this.loginType, new Bundle());
    }

    @Override // app.core.sdk.model.listener.SdkDelegate
    public void showFloatView() {
        if (this.floatService == null || !"1".equals(config.getSubChannelId())) {
            return;
        }
        this.floatService.showFloatView();
    }

    @Override // app.core.sdk.model.listener.SdkDelegate
    public void antiAddictionExit() {
        // On sub-channel "1" the game gets the anti-addiction exit dialog; elsewhere the subclass
        // handles it.
        if (config.getSubChannelId().equals("1")) {
            showAntiAddictionDialog();
        } else {
            showMultiPlatformLogin();
        }
    }

    /**
     * Reads the SDK properties file. isexit "1" makes isExit true, and test "1" turns on parameter
     * checks in submitEvent. A missing property leaves the matching option off, because
     * "1".equals(null) is false.
     */
    @Override // app.core.sdk.model.listener.SdkDelegate
    public void startSdk(LoginCallbackInfo loginCallbackInfo) {
        System.out.println("我是初始化222222222222222222222222222222222222222222222");
        Properties LoadConfigs = ResourceHelper.loadProperties(appContext, ConfigKeys.CONFIG_FILE);
        String property = LoadConfigs.getProperty("isexit");
        String property2 = LoadConfigs.getProperty("test");
        boolean z = false;
        if ("1".equals(property)) {
            System.out.println("我是初始化33333333333333333333333333333333333333333333" + property);
            z = true;
        }
        if ("1".equals(property2)) {
            this.useTestInterface = true;
            this.testInterface = new ParamValidator();
        }
        // Passes the callback given here, which may differ from the static one set by the
        // constructor.
        onInitFinished(loginCallbackInfo, z);
    }

    /**
     * Starts a payment from the game's order map. LoginInfo.token holds the login token; when
     * it is empty the call ends with notifyPayResult(2). The float view is hidden first.
     */
    @Override // app.core.sdk.model.listener.SdkDelegate
    public void pay(final Context context, final HashMap<String, Object> hashMap) {
        SdkBase.logDebug("支付");
        // Hidden before the login check too, so a refused payment also leaves the float view
        // hidden.
        hideFloatView();
        if (LoginInfo.token.equals("")) {
            Toast.makeText(context, "请先登录账号", Toast.LENGTH_LONG).show();
            Bundle bundle = new Bundle();
            bundle.putString("errorMessage", "未登录");
            callback.notifyPayResult(2, bundle);
            return;
        }
        // The game's order map is filled from config before either payment path uses it.
        reporter.fillParams(hashMap, config);
        if (config.getSubChannelId().equals("1")) {
            // A failure, a false status or a type other than "2" falls back to mode 3. With type
            // "2", pay_type_list ["0","1"] gives mode 2 and ["1","0"] gives mode 1. A missing list,
            // one shorter than two entries or an unreadable reply falls back to mode 3 too.
            api.queryPayBefore(context, config, hashMap, new RequestCallback() {
                @Override // app.net.RequestCallback
                public void onSuccess(String str) {
                    try {
                        if (!new JSONObject(str).getBoolean("status")) {
                            BaseSdkController.this.showPayDialog(context, hashMap, 3);
                            return;
                        }
                        JSONObject jSONObject = new JSONObject(str).getJSONObject("info");
                        if (jSONObject.optString("type").equals("2")) {
                            JSONArray optJSONArray = jSONObject.getJSONArray("pay_type_list");
                            if (optJSONArray.getString(0).equals("0") && optJSONArray.getString(1).equals("1")) {
                                BaseSdkController.this.showPayDialog(context, hashMap, 2);
                                return;
                            } else if (optJSONArray.getString(0).equals("1") && optJSONArray.getString(1).equals("0")) {
                                BaseSdkController.this.showPayDialog(context, hashMap, 1);
                                return;
                            } else {
                                BaseSdkController.this.showPayDialog(context, hashMap, 3);
                                return;
                            }
                        }
                        BaseSdkController.this.showPayDialog(context, hashMap, 3);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        BaseSdkController.this.showPayDialog(context, hashMap, 3);
                    }
                }

                @Override // app.net.RequestCallback
                public void onFailure(String str, IOException iOException) {
                    BaseSdkController.this.showPayDialog(context, hashMap, 3);
                }
            }, true);
            return;
        }
        SdkBase.logDebug("调用多平台支付");
        // The same map instance goes to uploadPayment and then to onPayInfoReceived, so whatever
        // uploadPayment stores there reaches the subclass.
        final HashMap hashMap2 = new HashMap();
        api.uploadPayment(hashMap2, hashMap, new RequestCallback() {
            @Override // app.net.RequestCallback
            public void onSuccess(String str) {
                try {
                    JSONObject jSONObject = new JSONObject(str);
                    if (jSONObject.getBoolean("status")) {
                        BaseSdkController.this.onPayInfoReceived(hashMap2, context, hashMap, new JSONObject(str).getJSONObject("info"));
                        return;
                    }
                    // Each "enter" in the server's message becomes a line break before it is shown
                    // in a mode-1 dialog whose action is ignored.
                    String replaceAll = jSONObject.optString("info").replaceAll("enter", "\n");
                    UpdateDialog updateDialog = new UpdateDialog(context, new ActionListener() {
                        @Override // app.core.sdk.model.listener.ActionListener
                        public void onAction(int i, Bundle bundle2) {
                        }
                    }, 1, replaceAll);
                    if (!updateDialog.isShowing()) {
                        updateDialog.show();
                    }
                    SdkBase.logDebug(jSONObject.getString("info") + "\n" + replaceAll);
                    Bundle bundle2 = new Bundle();
                    bundle2.putString("errorMessage", jSONObject.getString("info"));
                    // The pay failure carries the server's raw info text, not the reformatted one.
                    BaseSdkController.callback.notifyPayResult(2, bundle2);
                } catch (Exception unused) {
                }
            }

            @Override // app.net.RequestCallback
            public void onFailure(String str, IOException iOException) {
                // A network failure reports a pay failure with code 2 and also shows a toast.
                Bundle bundle2 = new Bundle();
                bundle2.putString("errorMessage", "调用多平台支付，网络错误");
                BaseSdkController.callback.notifyPayResult(2, bundle2);
                ResourceHelper.showToast(context, "网络错误");
            }
        }, true);
    }

    /**
     * Uploads a third-party login. On success it rebuilds a reduced login result JSON for config,
     * stores uid, token and the info.ei object, sets LoginInfo, and passes a bundle to
     * onLoginSuccess with the stored loginType. Memory samples come from ResourceHelper rather
     * than this class's getMemoryUsageKb.
     */
    @Override // app.core.sdk.model.listener.SdkDelegate
    public void thirdPartyLogin(String loginType, String openid, String accessToken, String code) {
        Date date = new Date(System.currentTimeMillis());
        config.setRequestTimeMillis(date.getTime());
        config.setRequestTimeText(date.getTime() + "");
        config.setMemoryBefore(ResourceHelper.getMemoryUsageKb(appContext));
        api.thirdPartyLoginUpload(loginType, openid, accessToken, code, config, sign, new RequestCallback() {
            @Override // app.net.RequestCallback
            public void onSuccess(String str5) {
                try {
                    Date date2 = new Date(System.currentTimeMillis());
                    BaseSdkController.config.setResponseTimeMillis(date2.getTime());
                    BaseSdkController.config.setMemoryAfter(ResourceHelper.getMemoryUsageKb(BaseSdkController.appContext));
                    JSONObject jSONObject = new JSONObject(str5);
                    if (jSONObject.getBoolean("status")) {
                        BaseSdkController.config.setLoginState("1");
                        JSONObject jSONObject2 = new JSONObject(str5).getJSONObject("info");
                        HashMap hashMap = new HashMap();
                        // get throws JSONException when status, flag or url is missing, so the
                        // login fails through the catch.
                        hashMap.put("status", jSONObject.get("status"));
                        hashMap.put("flag", jSONObject.get("flag"));
                        hashMap.put("url", jSONObject.get("url"));
                        HashMap hashMap2 = new HashMap();
                        hashMap2.put("uid", jSONObject2.get("uid"));
                        hashMap2.put("account", jSONObject2.get("account"));
                        hashMap2.put("token", jSONObject2.get("token"));
                        hashMap.put("info", hashMap2);
                        String jsonString = ResourceHelper.toJson(hashMap);
                        BaseSdkController.config.setLoginResult(jsonString);
                        Bundle bundle = new Bundle();
                        bundle.putString("uid", jSONObject2.getString("uid") + "");
                        bundle.putString("token", jSONObject2.getString("token") + "");
                        // info.ei goes into both the bundle and storage under wxdata;
                        // startAutoLogin clears the stored copy when a phone account exists.
                        bundle.putString("wxdata", jSONObject2.getJSONObject("ei").toString());
                        AccountStorage.put(BaseSdkController.appContext, "wxdata", jSONObject2.getJSONObject("ei").toString());
                        // These keys feed the real-name and age checks in onLoginSuccess; getInt
                        // throws if any is missing.
                        bundle.putInt("is_auth", jSONObject2.getInt("is_auth"));
                        bundle.putInt("is_adult", jSONObject2.getInt("is_adult"));
                        bundle.putInt("allow_time", jSONObject2.getInt("allow_time"));
                        LoginInfo.account = jSONObject2.getString("account");
                        LoginInfo.uid = jSONObject2.getString("uid");
                        LoginInfo.token = jSONObject2.getString("token");
                        // With these stored, the next startAutoLogin on sub-channel "1" takes the
                        // token login path.
                        AccountStorage.put(BaseSdkController.appContext, "threeLoginUid", jSONObject2.getString("uid"));
                        AccountStorage.put(BaseSdkController.appContext, "threeLoginToken", jSONObject2.getString("token"));
                        BaseSdkController.onLoginSuccess(BaseSdkController.this.loginType, bundle);
                        BaseSdkController.reporter.loginInfo(BaseSdkController.api, BaseSdkController.appContext, BaseSdkController.config, BaseSdkController.sign);
                    } else {
                        BaseSdkController.config.setLoginState("0");
                        JSONObject jSONObject3 = new JSONObject(str5);
                        BaseSdkController.config.setLoginResult(jSONObject3.getString("info") + "");
                        // An empty token makes pay refuse until the next successful login.
                        LoginInfo.token = "";
                        BaseSdkController.dispatchLoginCallback(BaseSdkController.this.loginType, new Bundle());
                    }
                    // The loginPower report runs after a success or a false status, but not after
                    // a JSONException.
                    BaseSdkController.reporter.loginPower(BaseSdkController.api, BaseSdkController.appContext, BaseSdkController.config, BaseSdkController.sign);
                } catch (JSONException e) {
                    e.printStackTrace();
                    BaseSdkController.dispatchLoginCallback(BaseSdkController.this.loginType, new Bundle());
                }
            }

            @Override // app.net.RequestCallback
            public void onFailure(String str5, IOException iOException) {
                BaseSdkController.dispatchLoginCallback(BaseSdkController.this.loginType, new Bundle());
            }
        }, true);
    }

    /**
     * Reports a game event. A null map value becomes "", and a missing roleLevel becomes "0". The
     * values land in config as serverId, serverName, roleId, roleName and roleLevel. reporter was
     * built with this same config object. Events are sent only when LoginInfo.uid is neither "0"
     * nor "", and unknown names only update config.
     */
    @Override // app.core.sdk.model.listener.SdkDelegate
    public void submitEvent(String str, HashMap<String, Object> hashMap) {
        String str2;
        String str3;
        String str4;
        String str5;
        String str6;
        SdkBase.logDebug("sendInfoAboutGame：" + str);
        SdkBase.logDebug("sendInfoAboutGameserverId：" + hashMap.get("serverId"));
        SdkBase.logDebug("sendInfoAboutGameserverName：" + hashMap.get("serverName"));
        SdkBase.logDebug("sendInfoAboutGameroleId：" + hashMap.get("roleid"));
        SdkBase.logDebug("sendInfoAboutGameroleName：" + hashMap.get("rolename"));
        SdkBase.logDebug("sendInfoAboutGameroleLevel：" + hashMap.get("roleLevel"));
        SdkBase.logDebug("sendInfoAboutGameroleCTime：" + hashMap.get("roleCTime"));
        SdkBase.logDebug("sendInfoAboutGameroleLevelMTime：" + hashMap.get("roleLevelMTime"));
        // In test mode validateParams sees the game's raw map before the defaults below are
        // applied.
        if (this.useTestInterface) {
            if (this.testInterface != null) {
                this.testInterface.validateParams(str, hashMap);
            } else {
                SdkBase.logError("没有调用初始化接口");
                throw new IllegalArgumentException("没有调用初始化接口");
            }
        }
        if (hashMap.get("serverId") == null) {
            str2 = "";
        } else {
            str2 = "" + hashMap.get("serverId");
        }
        if (hashMap.get("serverName") == null) {
            str3 = "";
        } else {
            str3 = "" + hashMap.get("serverName");
        }
        if (hashMap.get("roleid") == null) {
            str4 = "";
        } else {
            str4 = "" + hashMap.get("roleid");
        }
        if (hashMap.get("rolename") == null) {
            str5 = "";
        } else {
            str5 = "" + hashMap.get("rolename");
        }
        // An empty roleLevel becomes "0" as well, while the other keys keep "". Example: roleLevel
        // "" gives "0" and roleLevel 12 gives "12".
        if (hashMap.get("roleLevel") == null || "".equals(hashMap.get("roleLevel"))) {
            str6 = "0";
        } else {
            str6 = "" + hashMap.get("roleLevel");
        }
        if (hashMap.get("roleCTime") != null) {
            hashMap.get("roleCTime").toString();
        }
        if (hashMap.get("roleLevelMTime") != null) {
            hashMap.get("roleLevelMTime").toString();
        }
        config.setServerId(str2);
        config.setServerName(str3);
        config.setRoleId(str4);
        config.setRoleName(str5);
        config.setRoleLevel(str6);
        // Each known name maps to one reporter call: loginServer to postRoleCreate, createRoleInfo
        // to postExtraInfo, postRoleLevel to postCustomEvent, loginServerBefore to postRoleUpdate
        // and enterGameView to reportGameStart.
        if ("loginServer".equals(str)) {
            if (LoginInfo.uid.equals("0") || LoginInfo.uid.equals("")) {
                return;
            }
            reporter.postRoleCreate();
        } else if ("createRoleInfo".equals(str)) {
            if (LoginInfo.uid.equals("0") || LoginInfo.uid.equals("")) {
                return;
            }
            reporter.postExtraInfo();
        } else if ("postRoleLevel".equals(str)) {
            if (LoginInfo.uid.equals("0") || LoginInfo.uid.equals("")) {
                return;
            }
            reporter.postCustomEvent();
        } else if ("loginServerBefore".equals(str)) {
            if (LoginInfo.uid.equals("0") || LoginInfo.uid.equals("")) {
                return;
            }
            reporter.postRoleUpdate();
        } else if ("enterGameView".equals(str) && !LoginInfo.uid.equals("0") && !LoginInfo.uid.equals("")) {
            // gameEntered becomes true only here, and only with a valid uid.
            gameEntered = true;
            reporter.reportGameStart();
        }
    }

    @Override // app.core.sdk.model.listener.SdkDelegate
    public void hideFloatView() {
        // No-op while the float service is unbound.
        if (this.floatService != null) {
            this.floatService.hideFloatView();
        }
    }

    @Override // app.core.sdk.model.listener.SdkDelegate
    public void switchAccount(Context context) {
        gameEntered = false;
        SdkBase.logDebug("切换账号");
        resetFloatView();
        hideFloatView();
        // The offline report is sent without waiting, so the local cleanup below does not depend
        // on its outcome.
        api.manageOnlineService(false, context, config, new RequestCallback() {
            @Override // app.net.RequestCallback
            public void onSuccess(String str) {
            }

            @Override // app.net.RequestCallback
            public void onFailure(String str, IOException iOException) {
            }
        });
        loggedIn = false;
        LoginInfo.uid = "";
        LoginInfo.token = "";
        LoginInfo.account = "";
        AccountStorage.put(context, "threeLoginUid", "");
        AccountStorage.put(context, "threeLoginToken", "");
        AccountStorage.put(context, "phoneAccount", "");
        AccountStorage.put(context, "wxdata", "");
        // Cleared just before initSdk sets it again, so a stale pending init does not linger.
        initializing = false;
        initSdk(2);
    }

    @Override // app.core.sdk.model.listener.SdkDelegate
    public void logout(Context context) {
        SdkBase.logDebug("注销账号");
        resetFloatView();
        hideFloatView();
        api.manageOnlineService(false, context, config, new RequestCallback() {
            @Override // app.net.RequestCallback
            public void onSuccess(String str) {
            }

            @Override // app.net.RequestCallback
            public void onFailure(String str, IOException iOException) {
            }
        });
        gameEntered = false;
        loggedIn = false;
        LoginInfo.uid = "";
        LoginInfo.token = "";
        LoginInfo.account = "";
        AccountStorage.put(context, "threeLoginUid", "");
        AccountStorage.put(context, "threeLoginToken", "");
        AccountStorage.put(context, "phoneAccount", "");
        AccountStorage.put(context, "wxdata", "");
        callback.notifyLogout(1, new Bundle());
    }

    @Override // app.core.sdk.model.listener.SdkDelegate
    public void login(Context context) {
        gameEntered = false;
        SdkBase.logDebug("登陆");
        resetFloatView();
        hideFloatView();
        api.manageOnlineService(false, context, config, new RequestCallback() {
            @Override // app.net.RequestCallback
            public void onSuccess(String str) {
            }

            @Override // app.net.RequestCallback
            public void onFailure(String str, IOException iOException) {
            }
        });
        loggedIn = false;
        LoginInfo.uid = "";
        LoginInfo.token = "";
        LoginInfo.account = "";
        if (LoginInfo.token != "") {
            LoginInfo.token = "";
        }
        // A null context is only logged; the game receives no login callback.
        if (context == null) {
            SdkBase.logDebug("登陆context is null");
        } else {
            initSdk(1);
        }
    }

    /**
     * Only code 2 sends anything, as a failure carrying errorMessage str; any other code does
     * nothing. i2 picks notifyLoginResult for 1 and notifySwitchResult otherwise.
     */
    public void sendErrorCallback(LoginCallbackInfo loginCallbackInfo, int i, String str, int i2) {
        Bundle bundle = new Bundle();
        if (i == 2) {
            bundle.putString("errorMessage", str);
            if (i2 == 1) {
                loginCallbackInfo.notifyLoginResult(2, bundle);
            } else {
                loginCallbackInfo.notifySwitchResult(2, bundle);
            }
        }
    }

    @Override // app.core.sdk.model.listener.SdkDelegate
    public void onActivityResult(int i, int i2, Intent intent) {
        SdkBase.logDebug("onActivityResult");
    }

    @Override // app.core.sdk.model.listener.SdkDelegate
    public void onConfigurationChanged(Configuration configuration) {
        SdkBase.logDebug("onConfigurationChanged");
    }

    @Override // app.core.sdk.model.listener.SdkDelegate
    public void onDestroy() {
        SdkBase.logDebug("onDestroy");
    }

    @Override // app.core.sdk.model.listener.SdkDelegate
    public void onNewIntent(Intent intent) {
        SdkBase.logDebug("onNewIntent");
    }

    @Override // app.core.sdk.model.listener.SdkDelegate
    public void onPause() {
        SdkBase.logDebug("onPause");
        // The float view is hidden while paused on sub-channel "1"; onResume may show it again.
        if (config.getSubChannelId().equals("1")) {
            hideFloatView();
        }
    }

    @Override // app.core.sdk.model.listener.SdkDelegate
    public void onRequestPermissionsResult(int i, String[] strArr, int[] iArr) {
        SdkBase.logDebug("onRequestPermissionsResult");
    }

    @Override // app.core.sdk.model.listener.SdkDelegate
    public void onRestart() {
        SdkBase.logDebug("onRestart");
    }

    @Override // app.core.sdk.model.listener.SdkDelegate
    public void onResume() {
        this.resumeCount++;
        // The tenth resume switches the SDK into debug mode
        if (this.resumeCount == 10) {
            // The count is never reset, so only the tenth resume writes the flag, and later
            // resumes leave it unchanged.
            SharedPreferences.Editor edit = appContext.getSharedPreferences("zmsdk_prefs", Context.MODE_PRIVATE).edit();
            edit.putBoolean("isdebug", true);
            System.out.println(">>>>>>>>>>>>>>true");
            // commit() writes the preference synchronously on the calling thread.
            edit.commit();
        }
        SdkBase.logDebug("onResume");
        // Each resume reports online, and onStop reports offline.
        reporter.reportOnline();
        // The float view returns only on sub-channel "1", while no SDK dialog is marked as showing
        // and after the adult check has passed.
        if (!config.getSubChannelId().equals("1") || DialogManager.showing || !adultPassed) {
            return;
        }
        showFloatView();
    }

    @Override // app.core.sdk.model.listener.SdkDelegate
    public void onStart() {
        SdkBase.logDebug("onStart");
    }

    @Override // app.core.sdk.model.listener.SdkDelegate
    public void onStop() {
        SdkBase.logDebug("onStop");
        reporter.reportOffline();
    }

    @Override // app.core.sdk.model.listener.SdkDelegate
    public void onWindowFocusChanged(boolean z) {
        SdkBase.logDebug("onWindowFocusChanged");
    }
}
