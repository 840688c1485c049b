/*
 * Sends every SDK server call through post, which form-encodes a parameter map on a shared thread
 * pool and hands the body or error to deliver for the main thread. Maps come from four builders:
 * base puts the game's identity from GameConfig and the session from LoginInfo's static fields,
 * event adds server, role and last-login figures to base, login adds credentials from a LoginInfo,
 * and params pairs plain strings. Each public request method picks a path and builds or passes a
 * map, sometimes adding a few keys.
 */
package app.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import app.account.manage.GameConfig;
import app.account.manage.LoginInfo;
import com.lanvadex.means.ConfigKeys;
import com.lanvadex.means.ResourceHelper;

/**
 * The platform server's client. Every request is a UTF-8 form POST to server_url + path on a
 * background thread; the callback runs on the main thread. Only HTTP 200 is a success, and a
 * refusal comes back as 200 with status false. The trailing boolean of the callers is not used.
 */
public class ApiClient {

    /**
     * Threads are created on demand and reused when idle; as daemons, pending requests do not keep
     * the process alive.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "ApiClient");
            t.setDaemon(true);
            return t;
        }
    });

    private Context context;
    // Read once; "" when zsmultil.properties has no server_url, and then every call fails.
    private String serverUrl;

    public ApiClient(Context context) {
        this.context = context;
        // Read once per instance, so a changed properties file needs a new ApiClient.
        this.serverUrl = ResourceHelper.loadProperties(context, ConfigKeys.CONFIG_FILE).getProperty("server_url", "");
    }

    /**
     * The game's identity and session, named as in SdkClient.fillParams. A null sign is built
     * from userIp and versionName, as fillParams does.
     */
    private HashMap<String, Object> base(GameConfig config, String sign) {
        HashMap<String, Object> p = new HashMap<String, Object>();
        p.put("game", config.getAppId());
        p.put("userIP", config.getUserIp());
        p.put("pid", config.getSubChannelId());
        p.put("cid", config.getChannelId());
        p.put("areaid", config.getAreaId());
        p.put("aid", config.getAdId());
        p.put("atype", config.getAdType());
        p.put("kpid", config.getAgeFlag());
        p.put("version", config.getVersionName());
        // The session values are read when the map is built, so a request carries whatever session
        // LoginInfo holds at that moment.
        p.put("token", LoginInfo.token);
        p.put("account", LoginInfo.account);
        p.put("uid", LoginInfo.uid);
        p.put("pdata", sign != null ? sign : ResourceHelper.buildSign(context, config.getUserIp(), config.getVersionName()));
        return p;
    }

    /**
     * base plus the role and the last login's outcome and timing, as submitEvent and the login
     * handlers store them in config.
     */
    private HashMap<String, Object> event(GameConfig config, String sign) {
        HashMap<String, Object> p = base(config, sign);
        p.put("serverId", config.getServerId());
        p.put("serverName", config.getServerName());
        p.put("roleid", config.getRoleId());
        p.put("rolename", config.getRoleName());
        p.put("roleLevel", config.getRoleLevel());
        p.put("login_state", config.getLoginState());
        p.put("login_result", config.getLoginResult());
        p.put("req_time", config.getRequestTimeMillis());
        p.put("resp_time", config.getResponseTimeMillis());
        p.put("mem_before", config.getMemoryBefore());
        p.put("mem_after", config.getMemoryAfter());
        return p;
    }

    /**
     * base plus the account name, the encrypted password and the sign kept in info.
     */
    private HashMap<String, Object> login(GameConfig config, LoginInfo info) {
        // info's channel code serves as the sign, and the account key set next replaces the
        // session account that base put in.
        HashMap<String, Object> p = base(config, info.getChannelCode());
        p.put("account", info.getNickname());
        p.put("password", info.getSessionToken());
        return p;
    }

    private HashMap<String, Object> params(String... keyValues) {
        HashMap<String, Object> p = new HashMap<String, Object>();
        // Reads the arguments in pairs; a trailing key with no value is dropped, so params("a",
        // "1", "b") gives {a=1}, and a repeated key keeps its last value.
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            p.put(keyValues[i], keyValues[i + 1]);
        }
        return p;
    }

    public void loginVerify(String verifyParam, GameConfig config, RequestCallback cb, boolean b) {
        // No sign is passed, so base builds one.
        HashMap<String, Object> p = base(config, null);
        p.put("verify", verifyParam);
        post("api/init/verify", p, cb);
    }

    public void fetchNotice(GameConfig config, RequestCallback cb, boolean b) {
        post("api/init/notice", base(config, null), cb);
    }

    /**
     * The answer's whole body is the client's IP.
     */
    public void fetchIp(RequestCallback cb, boolean b) {
        // No parameters, so the form body is empty.
        post("api/init/ip", params(), cb);
    }

    public void uploadInitStats(GameConfig config, RequestCallback cb, String sign) {
        post("api/stats/init", event(config, sign), cb);
    }

    public void uploadLoginViewStats(GameConfig config, RequestCallback cb, String sign, boolean b) {
        post("api/stats/login_view", event(config, sign), cb);
    }

    public void uploadLoginStats(GameConfig config, RequestCallback cb, String sign) {
        post("api/stats/login", event(config, sign), cb);
    }

    public void uploadLoginPerfStats(GameConfig config, RequestCallback cb, String sign) {
        post("api/stats/login_perf", event(config, sign), cb);
    }

    public void uploadLoginInfo(GameConfig config, RequestCallback cb, String sign) {
        post("api/stats/login_info", event(config, sign), cb);
    }

    public void uploadLogoutStats(GameConfig config, RequestCallback cb, String sign) {
        post("api/stats/logout", event(config, sign), cb);
    }

    public void uploadRoleStats(GameConfig config, RequestCallback cb, String sign) {
        post("api/stats/role", event(config, sign), cb);
    }

    public void uploadServerStats(GameConfig config, RequestCallback cb, String sign) {
        post("api/stats/server", event(config, sign), cb);
    }

    public void uploadEntryBeforeStats(GameConfig config, RequestCallback cb, String sign) {
        post("api/stats/entry_before", event(config, sign), cb);
    }

    public void uploadRoleLevelStats(GameConfig config, RequestCallback cb, String sign) {
        post("api/stats/role_level", event(config, sign), cb);
    }

    public void uploadGameViewStats(GameConfig config, RequestCallback cb, String sign) {
        post("api/stats/game_view", event(config, sign), cb);
    }

    /**
     * Reports the player online (state 1) or offline (state 0).
     */
    public void manageOnlineService(boolean online, Context c, GameConfig config, RequestCallback cb) {
        // Built on event with a null sign, so the online report also carries the role and login
        // figures.
        HashMap<String, Object> p = event(config, null);
        p.put("state", online ? "1" : "0");
        post("api/online", p, cb);
    }

    public void queryRealNameStatus(String uid, String token, RequestCallback cb) {
        post("api/realname/status", params("uid", uid, "token", token), cb);
    }

    public void realNameAuth(String uid, String token, String name, String idCard, GameConfig config, RequestCallback cb, boolean b) {
        HashMap<String, Object> p = base(config, null);
        // putAll runs after base, so the uid and token passed here replace the session's from
        // LoginInfo.
        p.putAll(params("uid", uid, "token", token, "name", name, "idcard", idCard));
        post("api/realname/auth", p, cb);
    }

    /**
     * Account and password login.
     */
    public void uploadLogin(GameConfig config, LoginInfo info, RequestCallback cb, boolean b) {
        post("api/account/login", login(config, info), cb);
    }

    /**
     * Phone login: info carries the phone as nickname and the SMS code as extra data.
     */
    public void mobileLoginUpload(GameConfig config, LoginInfo info, RequestCallback cb, boolean b) {
        // Unlike login, the account key stays the session's; phone and code travel under their own
        // keys.
        HashMap<String, Object> p = base(config, info.getChannelCode());
        p.put("phone", info.getNickname());
        p.put("code", info.getExtraData());
        post("api/account/phone_login", p, cb);
    }

    public void registerUpload(GameConfig config, LoginInfo info, RequestCallback cb, boolean b) {
        post("api/account/register", login(config, info), cb);
    }

    /**
     * Asks for a free account name and password to fill the register form.
     */
    public void quickRegisterFetch(RequestCallback cb, boolean b) {
        post("api/account/quick", params(), cb);
    }

    public void requestCaptcha(String account, String phone, String device, String scene, RequestCallback cb, boolean b) {
        post("api/account/sms", params("account", account, "phone", phone, "device", device, "scene", scene), cb);
    }

    /**
     * Logs in again with a stored uid and token.
     */
    public void thirdPartyAutoLogin(Context c, String uid, String token, RequestCallback cb, boolean b) {
        // Only uid and token are sent, with no game identity or sign.
        post("api/account/token_login", params("uid", uid, "token", token), cb);
    }

    /**
     * WeChat login with the authorisation code.
     */
    public void thirdPartyLoginUpload(String loginType, String openid, String accessToken, String code, GameConfig config,
                                      String sign, RequestCallback cb, boolean b) {
        HashMap<String, Object> p = base(config, sign);
        // None of these keys collide with base's, so all of base's entries are sent as well.
        p.putAll(params("login_type", loginType, "openid", openid, "access_token", accessToken, "code", code));
        post("api/account/wx_login", p, cb);
    }

    /**
     * Multi-platform login: base, then the caller's params.
     */
    public void loginUploadFull(HashMap<String, Object> params, String uidKey, String tokenKey, String accountKey,
                                LoginInfo info, RequestCallback cb, GameConfig config, boolean b) {
        HashMap<String, Object> p = base(config, null);
        // The caller's entries override any base entry with the same key, such as uid or token.
        p.putAll(params);
        post("api/account/platform_login", p, cb);
    }

    public void queryPayBefore(Context c, GameConfig config, HashMap<String, Object> order, RequestCallback cb, boolean b) {
        // The order map is sent as given, with no base fields added.
        post("api/pay/before", order, cb);
    }

    /**
     * Multi-platform order; out is left as it is.
     */
    public void uploadPayment(HashMap<String, Object> out, HashMap<String, Object> order, RequestCallback cb, boolean b) {
        post("api/pay/platform", order, cb);
    }

    public void uploadPayRequest(HashMap<String, Object> order, RequestCallback cb, boolean b) {
        post("api/pay/order", order, cb);
    }

    /**
     * Reports an order the pay page called paid.
     */
    public void uploadPayResult(HashMap<String, Object> order, RequestCallback cb) {
        post("api/pay/report", order, cb);
    }

    public void fetchAgreementContent(GameConfig config, RequestCallback cb, String type, boolean b) {
        HashMap<String, Object> p = base(config, null);
        p.put("type", type);
        // Sent with base, so the server also gets the game identity and session.
        post("api/misc/notice", p, cb);
    }

    public void fetchSupportContact(String type, RequestCallback cb, boolean b) {
        post("api/misc/contact", params("type", type), cb);
    }

    public void queryUserInfo(String account, String uid, String token, RequestCallback cb, boolean b) {
        post("api/account/info", params("account", account, "uid", uid, "token", token), cb);
    }

    public void bindPhoneUpload(String uid, String token, String phone, String code, RequestCallback cb, boolean b) {
        post("api/account/bind_phone", params("uid", uid, "token", token, "phone", phone, "code", code), cb);
    }

    /**
     * Both passwords arrive encrypted.
     */
    public void changePasswordUpload(String account, String token, String oldPassword, String newPassword, RequestCallback cb, boolean b) {
        post("api/account/change_password",
                params("account", account, "token", token, "oldPassword", oldPassword, "newPassword", newPassword), cb);
    }

    /**
     * Checks the SMS code sent to the account's phone; the account may then be reset.
     */
    public void verifyResetCode(String account, String code, RequestCallback cb, boolean b) {
        post("api/account/forget_verify", params("account", account, "code", code), cb);
    }

    public void resetPasswordUpload(String account, String password, RequestCallback cb, boolean b) {
        post("api/account/forget_reset", params("account", account, "password", password), cb);
    }

    private void post(final String path, final Map<String, ?> params, final RequestCallback cb) {
        // With no server URL the call fails without touching the network, yet still through
        // deliver, so the callback runs later on the main thread rather than inside this call.
        if (serverUrl.length() == 0) {
            deliver(cb, null, new IOException("server_url not set"));
            return;
        }
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Encoding happens on the worker thread and key order follows the HashMap;
                    // each key and value is URL-encoded as UTF-8 and a null value becomes empty,
                    // so {name=a b, tag=null} becomes name=a+b&tag= in some order.
                    StringBuilder form = new StringBuilder();
                    for (Map.Entry<String, ?> e : params.entrySet()) {
                        Object v = e.getValue();
                        if (form.length() > 0) {
                            form.append('&');
                        }
                        form.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                                .append(URLEncoder.encode(v == null ? "" : String.valueOf(v), "UTF-8"));
                    }
                    // The path is appended to server_url as it is, so server_url needs its
                    // trailing slash; a non-HTTP URL fails the cast and is reported through the
                    // RuntimeException branch.
                    HttpURLConnection conn = (HttpURLConnection) new URL(serverUrl + path).openConnection();
                    try {
                        conn.setRequestMethod("POST");
                        // A connect or read timeout throws an IOException, which reaches
                        // onFailure.
                        conn.setConnectTimeout(10 * 1000);
                        conn.setReadTimeout(15 * 1000);
                        // Needed before getOutputStream, since a connection sends no body by
                        // default.
                        conn.setDoOutput(true);
                        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                        OutputStream out = conn.getOutputStream();
                        out.write(form.toString().getBytes("UTF-8"));
                        out.close();
                        // Reading the code completes the exchange; anything but 200, such as 404,
                        // becomes onFailure with the message "HTTP 404".
                        int code = conn.getResponseCode();
                        if (code != 200) {
                            throw new IOException("HTTP " + code);
                        }
                        InputStream in = conn.getInputStream();
                        ByteArrayOutputStream body = new ByteArrayOutputStream();
                        // The whole body is gathered in memory in 4 KB chunks before decoding, so
                        // a multi-byte character split across chunks still decodes correctly.
                        byte[] buf = new byte[4096];
                        int n;
                        while ((n = in.read(buf)) != -1) {
                            body.write(buf, 0, n);
                        }
                        in.close();
                        deliver(cb, body.toString("UTF-8"), null);
                    } finally {
                        // Runs after success and failure alike, freeing the connection once the
                        // callback has been queued.
                        conn.disconnect();
                    }
                } catch (IOException e) {
                    deliver(cb, null, e);
                } catch (RuntimeException e) {
                    // Runtime failures are wrapped so the callback sees one error type; the
                    // wrapped message may be null.
                    deliver(cb, null, new IOException(e.getMessage(), e));
                }
            }
        });
    }

    private void deliver(final RequestCallback cb, final String body, final IOException error) {
        // A new Handler on the main looper for each delivery, so the callback runs on the main
        // thread whichever thread called deliver.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (error == null) {
                    cb.onSuccess(body);
                } else {
                    // The error's message goes first and the exception itself second.
                    cb.onFailure(error.getMessage(), error);
                }
            }
        });
    }
}
