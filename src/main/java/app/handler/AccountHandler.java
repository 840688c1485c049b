/*
 * Runs the account requests: verification codes, one-tap account generation, password, phone-code
 * and third-party logins, and registration. Each method sends one ApiClient request and answers
 * later through the listener field. onFailed carries a step code: 5 for codes, 1 for generation
 * and registration, and 3 for logins. Accepted logins and registrations write the static LoginInfo
 * account, uid and token, which PaymentHandler reads. They also record state, result and timing in
 * the GameConfig they were given. Stats are then uploaded through reportLogout (accepted replies
 * only) and reportLoginState, using a sign that is built from the config or passed in.
 */
package app.handler;

import android.content.Context;
import android.os.Bundle;
import android.provider.Settings;

import java.io.IOException;
import java.sql.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import app.account.manage.GameConfig;
import app.account.manage.LoginInfo;
import app.account.manage.callback.LoginCallbackInfo;
import app.listener.ThirdPartyListener;
import app.net.ApiClient;
import app.net.RequestCallback;
import app.sdk.SdkBase;
import app.account.storage.AccountStorage;
import com.lanvadex.means.ResourceHelper;

/**
 * 账号操作相关的
 */
public class AccountHandler extends BaseHandler<ThirdPartyListener> {
    /**
     * The callbacks read this field when they fire, not when the request is sent, so assigning a
     * new listener redirects replies for requests still in flight.
     */
    public ThirdPartyListener listener;

    public AccountHandler(ThirdPartyListener listener) {
        this.listener = listener;
    }

    /**
     * Sends the phone, the current LoginInfo.account, the device's ANDROID_ID and scene to
     * requestCaptcha, and passes b through unchanged as the last argument. The caller's id is only
     * echoed back: id 7 yields onCodeSent(7, bundle), where the bundle holds just the phone.
     */
    public void requestVerificationCode(final int id, final ApiClient request, final String phone, final Context context, final String scene, boolean b) {
        request.requestCaptcha(LoginInfo.account, phone, Settings.Secure
                        .getString(context.getContentResolver(), Settings.Secure.ANDROID_ID), scene,
                new RequestCallback() {
                    @Override
                    public void onSuccess(String paramString) {
                        try {
                            JSONObject object = new JSONObject(paramString);
                            boolean status = object.getBoolean("status");
                            // info is read before status is checked. A reply without info, or any
                            // unparseable reply, reports step 5.
                            String info = object.getString("info");
                            if (status) {
                                Bundle b = new Bundle();
                                b.putString(
                                        "phone", phone);
                                listener.onCodeSent(id, b);
                            } else {
                                listener.onFailed(5, info);
                            }
                        } catch (JSONException e) {
                            listener.onFailed(5, "获取验证码失败");
                        }
                    }

                    @Override
                    public void onFailure(String paramString,
                                          IOException paramIOException) {
                        // Unlike the other failures here, this message has the exception's own
                        // text appended.
                        listener.onFailed(5, "网络错误" + paramIOException.getMessage());
                    }
                }, b);
    }

    /**
     * 游客一键注册获取账号，非手动输账号注册
     */
    public void oneKeyRegister(Context context, ApiClient request, final LoginCallbackInfo info) {
        // Failure step is 1, for parse errors too.
        request.quickRegisterFetch(
                new RequestCallback() {
                    @Override
                    public void onSuccess(String paramString) {
                        try {
                            JSONObject object = new JSONObject(paramString);
                            boolean status = object.getBoolean("status");
                            if (status) {
                                // The account fields come from the nested info object. A missing
                                // uid, password or account throws into the catch below and reports
                                // step 1.
                                JSONObject object2 = new JSONObject(
                                        paramString).getJSONObject("info");
                                Bundle bundle = new Bundle();
                                bundle.putString("uid", object2.getString("uid") + "");
                                bundle.putString("password", object2.getString("password") + "");
                                bundle.putString("account", object2.getString("account") + "");
                                // The generated account and password are handed over twice, in the
                                // bundle and as plain arguments. Nothing here touches LoginInfo,
                                // GameConfig or storage, so this method does not log the new
                                // account in.
                                listener.onAccountGenerated(info, bundle, object2.getString("account").toString(), object2.getString("password").toString());
                                System.out.println("一键注册获取账号成功");
                            } else {
                                JSONObject object2 = new JSONObject(
                                        paramString);
                                // A rejection reports the server's info text. A rejection without
                                // info falls into the catch and gets the fixed message.
                                listener.onFailed(1, object2.getString("info"));
                            }
                        } catch (JSONException e) {
                            System.out.println("获取一键注册账号解析错误");
                            e.printStackTrace();
                            listener.onFailed(1, "获取账号失败");
                        }
                    }

                    @Override
                    public void onFailure(String paramString,
                                          IOException paramIOException) {
                        listener.onFailed(1, "网络错误");
                    }
                }, true);
    }

    /**
     * 账号密码登录，手动或自动
     */
    public void loginWithPassword(final Context context, final ApiClient request, String account, String password,
                                final GameConfig config, LoginCallbackInfo info) {
        // Builds the upload from config. The password is encrypted into the session token;
        // loginByPhone sends an SMS code instead.
        final LoginInfo info2 = new LoginInfo();
        info2.setNickname(account);
        info2.setSessionToken(ResourceHelper.encrypt(password));
        // The setter names do not match the values put in them: accountId takes userIp, loginTime
        // appId, lastLoginTime subChannelId, userName channelId and password areaId. loginByPhone
        // and registerAndLogin use the same pairing, so a change to one must be copied to the
        // others.
        info2.setAccountId(config.getUserIp());
        info2.setLoginTime(config.getAppId());
        info2.setLastLoginTime(config
                .getSubChannelId());
        info2.setUserName(config
                .getChannelId());
        info2.setPassword(config
                .getAreaId());
        // One sign, built from userIp and versionName, is reused for the channel code and for
        // both stats reports.
        String sign = ResourceHelper
                .buildSign(context,
                        config.getUserIp(),
                        config.getVersionName());
        info2.setChannelCode(sign);
        // The callback runs after this method has returned, and it writes into the same config
        // object the caller passed.
        request.uploadLogin(config, info2, new RequestCallback() {

            @Override
            public void onSuccess(String content) {
                try {
                    // Response time and memory are stored before parsing, so every reply updates
                    // them, including rejected and malformed ones. d1.getTime() is just the
                    // millisecond clock read on this line.
                    Date d1 = new Date(System.currentTimeMillis());

                    config.setResponseTimeMillis(d1.getTime());
                    config.setMemoryAfter(ResourceHelper.getMemoryUsageKb(context));
                    JSONObject object = new JSONObject(content);
                    boolean status = object.getBoolean("status");
                    if (status) {
                        // loginState is '1' after an accepted login and '0' after a rejected one.
                        config.setLoginState("1");
                        JSONObject object2 = new JSONObject(content).getJSONObject("info");
                        HashMap<String, Object> outputInfo = new HashMap<>();
                        HashMap infoMap = new HashMap<>();
                        // object.get throws when flag or url is missing, so an accepted reply
                        // without them also ends in step 3, with loginState already '1'.
                        outputInfo.put("status", object.get("status"));
                        outputInfo.put("flag", object.get("flag"));
                        outputInfo.put("url", object.get("url"));
                        infoMap.put("uid", object2.get("uid"));
                        infoMap.put("account", object2.get("account"));
                        outputInfo.put("info", infoMap);
                        // config keeps a JSON summary as the login result: status, flag and url,
                        // plus an info object holding uid and account. A rejection overwrites it
                        // with the server's info text.
                        String outinfo = ResourceHelper.toJson(outputInfo);
                        config.setLoginResult(outinfo);
                        Bundle b = new Bundle();
                        // token is first read here. A reply without it fails with step 3 after
                        // loginState and the summary are already set.
                        b.putString("uid", object2.getString("uid") + "");
                        b.putString("name", object2.getString("account") + "");
                        b.putString("token", object2.getString("token") + "");
                        // These three must be ints. If any is missing, the catch reports step 3
                        // with loginState and the stored summary already updated and LoginInfo not yet
                        // set.
                        b.putInt("is_auth", object2.getInt("is_auth"));
                        b.putInt("is_adult", object2.getInt("is_adult"));
                        b.putInt("allow_time", object2.getInt("allow_time"));
                        // The static LoginInfo fields hold the account, uid and token. token
                        // also marks the login: PaymentHandler refuses to pay while it is '', so
                        // every rejection resets it to ''.
                        LoginInfo.account = object2.getString("account");
                        LoginInfo.uid = object2.getString("uid");
                        LoginInfo.token = object2.getString("token");
                        // The logout stats upload starts before the listener hears of the success,
                        // and its result is ignored.
                        reportLogout(request, context, config, sign);

                        listener.onLoginSuccess(info, b);
                    } else {
                        JSONObject object2 = new JSONObject(content);
                        // loginState becomes '0' before info is read. A rejection without info
                        // reports step 3 from the catch, with the token not reset and the stored
                        // result unchanged.
                        config.setLoginState("0");
                        config.setLoginResult("" + object2.getString("info"));
                        LoginInfo.token = "";
                        listener.onFailed(3, "" + object2.getString("info"));
                    }
                    // Runs after accepted and rejected replies alike, but is skipped when anything
                    // above threw.
                    reportLoginState(request, context, config, sign);
                } catch (Exception e) {
                    // This catches Exception, so an exception thrown by onLoginSuccess or onFailed
                    // is also caught here. It is then reported as step 3 after that first
                    // callback.
                    listener.onFailed(3, "失败");
                }
            }


            @Override
            public void onFailure(String paramString,
                                  IOException paramIOException) {
                // A network failure changes neither config nor LoginInfo and sends no stats.
                listener.onFailed(3, "网络错误");
            }
        }, true);
    }

    /**
     * 手机号码验证码登录
     */
    public void loginByPhone(final Context context, final ApiClient request, String account, String code,
                                     final GameConfig config, LoginCallbackInfo info) {
        // Same flow as loginWithPassword, but the SMS code goes as extra data and the
        // upload uses mobileLoginUpload.
        final LoginInfo info2 = new LoginInfo();
        info2.setNickname(account);
        info2.setExtraData(code);
        info2.setAccountId(config.getUserIp());
        info2.setLoginTime(config.getAppId());
        info2.setLastLoginTime(config
                .getSubChannelId());
        info2.setUserName(config
                .getChannelId());
        info2.setPassword(config
                .getAreaId());
        String sign = ResourceHelper
                .buildSign(context,
                        config.getUserIp(),
                        config.getVersionName());
        info2.setChannelCode(sign);
        request.mobileLoginUpload(config, info2, new RequestCallback() {

            @Override
            public void onSuccess(String content) {
                try {
                    Date d1 = new Date(System.currentTimeMillis());

                    // The bookkeeping order matches loginWithPassword: timing first, then state,
                    // summary, LoginInfo and storage, and the listener last.
                    config.setResponseTimeMillis(d1.getTime());
                    config.setMemoryAfter(ResourceHelper.getMemoryUsageKb(context));
                    JSONObject object = new JSONObject(content);
                    boolean status = object.getBoolean("status");
                    if (status) {
                        config.setLoginState("1");
                        JSONObject object2 = new JSONObject(content).getJSONObject("info");
                        HashMap<String, Object> outputInfo = new HashMap<>();
                        HashMap infoMap = new HashMap<>();
                        outputInfo.put("status", object.get("status"));
                        outputInfo.put("flag", object.get("flag"));
                        outputInfo.put("url", object.get("url"));
                        infoMap.put("uid", object2.get("uid"));
                        infoMap.put("account", object2.get("account"));
                        outputInfo.put("info", infoMap);
                        String outinfo = ResourceHelper.toJson(outputInfo);
                        config.setLoginResult(outinfo);
                        Bundle b = new Bundle();
                        b.putString("uid", object2.getString("uid") + "");
                        b.putString("name", object2.getString("account") + "");
                        b.putString("token", object2.getString("token") + "");
                        b.putInt("is_auth", object2.getInt("is_auth"));
                        b.putInt("is_adult", object2.getInt("is_adult"));
                        b.putInt("allow_time", object2.getInt("allow_time"));
                        LoginInfo.account = object2.getString("account");
                        LoginInfo.uid = object2.getString("uid");
                        LoginInfo.token = object2.getString("token");
                        // On success only this method writes these storage keys: the reply's uid
                        // and token, and the account argument the caller gave rather than the
                        // reply's account. A rejected loginWithWeChat clears them all.
                        AccountStorage.put(context, "threeLoginUid", object2.getString("uid"));
                        AccountStorage.put(context, "threeLoginToken", object2.getString("token"));
                        AccountStorage.put(context, "phoneAccount", account);
                        // Storage is written before the stats uploads and before onLoginSuccess,
                        // so the saved uid and token are already in place when the listener runs.
                        reportLogout(request, context, config, sign);

                        listener.onLoginSuccess(info, b);
                    } else {
                        JSONObject object2 = new JSONObject(content);
                        // A rejection here leaves the stored phone-login keys as they were.
                        config.setLoginState("0");
                        config.setLoginResult("" + object2.getString("info"));
                        LoginInfo.token = "";
                        listener.onFailed(3, "" + object2.getString("info"));
                    }
                    reportLoginState(request, context, config, sign);
                } catch (Exception e) {
                    listener.onFailed(3, "失败");
                }
            }


            @Override
            public void onFailure(String paramString,
                                  IOException paramIOException) {
                listener.onFailed(3, "网络错误");
            }
        }, true);
    }

    /**
     * 登陆情况上传
     */
    public void reportLoginState(ApiClient request, Context context, final GameConfig config, String md5) {
        // Fire-and-forget: both callbacks are empty, so a failed upload is neither retried nor
        // reported. md5 receives the sign that the login method built or was given.
        request.uploadLoginPerfStats(config, new RequestCallback() {

            @Override
            public void onSuccess(String content) {

            }


            @Override
            public void onFailure(String paramString,
                                  IOException paramIOException) {

            }
        }, md5);
    }

    /**
     * 登出情况上传
     */
    public void reportLogout(ApiClient request, Context context, GameConfig
            config, String md5) {
        // The logout stats upload follows the same fire-and-forget pattern. In this class it is
        // called only from the accepted-reply branches of the login and registration methods.
        request.uploadLogoutStats(config, new RequestCallback() {
            @Override
            public void onSuccess(String content) {

            }

            @Override
            public void onFailure(String paramString,
                                  IOException paramIOException) {

            }
        }, md5);
    }

    /**
     * 账号注册
     */
    public void registerAndLogin(final Context context, final ApiClient request, final LoginCallbackInfo info,
                                 String account, String password, final GameConfig config) {
        // Same upload fields as loginWithPassword, sent through registerUpload.
        LoginInfo info2 = new LoginInfo();
        info2.setNickname(account);
        info2.setSessionToken(ResourceHelper.encrypt(password));
        info2.setAccountId(config.getUserIp());
        info2.setLoginTime(config.getAppId());
        info2.setLastLoginTime(config
                .getSubChannelId());
        info2.setUserName(config
                .getChannelId());
        info2.setPassword(config
                .getAreaId());
        String sign = ResourceHelper
                .buildSign(context,
                        config.getUserIp(),
                        config.getVersionName());
        info2.setChannelCode(sign);
        // Registration goes through registerUpload but is handled like a login: an accepted reply
        // logs the new account in.
        request.registerUpload(config, info2, new RequestCallback() {
            @Override
            public void onSuccess(String content) {
                try {
                    Date d1 = new Date(System.currentTimeMillis());

                    config.setResponseTimeMillis(d1.getTime());
                    config.setMemoryAfter(ResourceHelper.getMemoryUsageKb(context));
                    JSONObject object = new JSONObject(content);
                    boolean status = object.getBoolean("status");
                    if (status) {
                        config.setLoginState("1");
                        JSONObject object2 = new JSONObject(content).getJSONObject("info");
                        HashMap<String, Object> outputInfo = new HashMap<>();
                        HashMap infoMap = new HashMap<>();
                        outputInfo.put("status", object.get("status"));
                        outputInfo.put("flag", object.get("flag"));
                        outputInfo.put("url", object.get("url"));
                        infoMap.put("uid", object2.get("uid"));
                        infoMap.put("account", object2.get("account"));
                        outputInfo.put("info", infoMap);
                        String outinfo = ResourceHelper.toJson(outputInfo);
                        System.out.println("outinfo=" + outinfo);
                        config.setLoginResult(outinfo);
                        Bundle b = new Bundle();
                        b.putString("uid", object2.getString("uid") + "");
                        b.putString("token", object2.getString("token") + "");
                        b.putString("name", object2.getString("account") + "");
                        // The three ints are fixed to 0 instead of being read from the reply, so
                        // an accepted registration needs no is_auth, is_adult or allow_time
                        // fields.
                        b.putInt("is_auth", 0);
                        b.putInt("is_adult", 0);
                        b.putInt("allow_time", 0);
                        System.out.println("account:" + object2.getString("account")
                                + "   uid:" + object2.getString("uid"));
                        // Writing LoginInfo here means a fresh registration already passes
                        // PaymentHandler's token check.
                        LoginInfo.account = object2.getString("account");
                        LoginInfo.uid = object2.getString("uid");
                        LoginInfo.token = object2.getString("token");
                        reportLogout(request, context, config, sign);
                        // Success is reported through onRegisterSuccess, not onLoginSuccess.
                        // Rejection and network failure use step 1.
                        listener.onRegisterSuccess(info, b);
                        System.out.println("注册成功");
                    } else {
                        // The order matches the login rejections: a missing info reports step 1
                        // from the catch, with loginState '0' but the token kept.
                        config.setLoginState("0");
                        JSONObject object2 = new JSONObject(content);
                        config.setLoginResult("" + object2.getString("info"));
                        LoginInfo.token = "";
                        listener.onFailed(1, object2.getString("info"));
                    }
                    reportLoginState(request, context, config, sign);
                } catch (Exception e) {
                    // A parse error reports step 1; login stats are not sent.
                    System.out.println("注册可能存在解析错误");
                    listener.onFailed(1, "注册失败");
                }
            }

            @Override
            public void onFailure(String paramString,
                                  IOException paramIOException) {
                listener.onFailed(1, "网络错误");
            }
        }, true);
    }

    /*
     * 微信登录
     */
    public void loginWithWeChat(final Context context, String openid, String token, final ApiClient request,
                                final GameConfig config, final String sign, final LoginCallbackInfo info) {
        try {
            // 保留 JSONException 的处理分支
            if (false) {
                throw (JSONException) null;
            }
            // The stored wxdata is read once, before the request, and defaults to ''. The bundle's
            // wxdata is this value, not anything from the reply.
            String account = (String) AccountStorage.get(context, "wxdata", "");
            // Only openid and token go to the server; nothing from GameConfig is uploaded. The
            // sign parameter is not rebuilt here and serves only the stats uploads.
            request.thirdPartyAutoLogin(context, openid, token, new RequestCallback() {
                @Override
                public void onSuccess(String content) {
                    try {
                        Date d1 = new Date(System.currentTimeMillis());
                        config.setResponseTimeMillis(d1.getTime());
                        config.setMemoryAfter(ResourceHelper.getMemoryUsageKb(context));
                        JSONObject object = new JSONObject(content);
                        // optBoolean turns a missing status into false. So a reply {"info":"x"}
                        // takes the rejection path and reports step 3 with x.
                        boolean status = object.optBoolean("status");
                        if (status) {
                            config.setLoginState("1");
                            JSONObject object2 = new JSONObject(content).getJSONObject("info");
                            HashMap<String, Object> outputInfo = new HashMap<>();
                            HashMap infoMap = new HashMap<>();
                            // Unlike the other login summaries, this one has no flag or url and
                            // does include the token.
                            outputInfo.put("status", object.opt("status"));
                            infoMap.put("uid", object2.opt("uid"));
                            infoMap.put("account", object2.opt("account"));
                            infoMap.put("token", object2.opt("token"));
                            outputInfo.put("info", infoMap);
                            String outinfo = ResourceHelper.toJson(outputInfo);
                            config.setLoginResult(outinfo);
                            Bundle b = new Bundle();
                            // optString turns a missing uid or token into ''. A reply without a
                            // token still succeeds, but it leaves LoginInfo.token at '', which
                            // PaymentHandler treats as not logged in. The three ints still use
                            // getInt and must be present.
                            b.putString("uid", object2.optString("uid") + "");
                            b.putString("token", object2.optString("token") + "");
                            b.putInt("is_auth", object2.getInt("is_auth"));
                            b.putInt("is_adult", object2.getInt("is_adult"));
                            b.putInt("allow_time", object2.getInt("allow_time"));
                            b.putString("wxdata", account + "");
                            SdkBase.logDebug("自动登录后获取到的微信数据" + account);
                            LoginInfo.account = object2.optString("account");
                            LoginInfo.uid = object2.optString("uid");
                            LoginInfo.token = object2.optString("token");
                            // Here the listener is told before the logout stats upload starts, the
                            // reverse of the other login methods.
                            listener.onLoginSuccess(info, b);
                            reportLogout(request, context, config, sign);
                        } else {
                            // A rejection also clears the phone-login keys that loginByPhone
                            // stored, as well as wxdata.
                            AccountStorage.put(context, "threeLoginUid", "");
                            AccountStorage.put(context, "threeLoginToken", "");
                            AccountStorage.put(context, "phoneAccount", "");
                            AccountStorage.put(context, "wxdata", "");
                            config.setLoginState("0");
                            JSONObject object2 = new JSONObject(content);
                            config.setLoginResult("" + object2.getString("info"));
                            LoginInfo.token = "";
                            listener.onFailed(3, "" + object2.getString("info"));
                        }
                        reportLoginState(request, context, config, sign);
                    } catch (JSONException e) {
                        // Only JSONException is caught here, so other exceptions from this
                        // callback, including ones from the listener, are not turned into step 3.
                        e.printStackTrace();
                        listener.onFailed(3, "第三方登录异常");
                    }
                }

                @Override
                public void onFailure
                        (String arg0, IOException arg1) {
                    // A network failure gets a fixed message, with no change to config, LoginInfo
                    // or storage.
                    listener.onFailed(3, "第三方登录失败");
                }
            }, true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
