/*
 * Shows a dialog where the user types a new password twice and, after local checks, asks the
 * presenter to reset it for the given account. The presenter answers through this dialog's
 * LoginListener methods. On success, onPasswordReset records timing and memory figures on the
 * shared GameConfig, builds a LoginInfo and uploads a login with the new password. The upload
 * response then sets the login state, the saved credentials and which resultListener call is made,
 * and it fires statistics uploads whose responses are ignored.
 */
package account.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import java.io.IOException;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.HashMap;

import org.json.JSONObject;

import app.account.storage.AccountStorage;
import app.account.manage.GameConfig;
import app.account.manage.LoginInfo;
import app.account.manage.callback.LoginCallbackInfo;
import app.account.manage.listener.ResultCallback;
import app.dialog.ActionTipDialog;
import app.handler.BaseHandler;
import app.handler.ResetPasswordPresenter;
import app.listener.LoginListener;
import app.net.ApiClient;
import app.net.RequestCallback;
import com.lanvadex.means.ResourceHelper;
import com.zalbetro.floatview.TipDialog;
import pay.dialog.PayBaseDialog;

/**
 * The dialog is also the LoginListener handed to its own presenter, so presenter callbacks land
 * directly on this object's fields and views.
 */
public class ResetPasswordDialog extends PayBaseDialog<LoginListener, BaseHandler<LoginListener>> implements LoginListener {
    /**
     * Replaced by the constructor argument, so the empty default only shows if a caller passes an
     * empty string.
     */
    private String account = "";
    private Context context11;
    private EditText newPasswordEdit;
    private EditText confirmPasswordEdit;
    private Button submitButton;
    private ImageView closeButton;
    private LoginCallbackInfo listener;
    private ResetPasswordPresenter presenter6;
    private ApiClient api;
    private GameConfig userStore;
    private ResultCallback resultListener;
    private TipDialog tipDialog;
    /**
     * Stays null until onFailure runs once; every later show call checks for null, so the upload
     * callbacks only display a message after the presenter has reported a failure.
     */
    private ActionTipDialog loadingDialog;


    public ResetPasswordDialog(Context context, String account, LoginCallbackInfo listener, GameConfig userStore,
                               ApiClient api, ResultCallback resultListener) {
        super(context);
        this.context11 = context;
        this.listener = listener;
        this.userStore = userStore;
        this.api = api;
        this.resultListener = resultListener;
        this.account = account;
    }

    /**
     * The presenter is also kept in presenter6 because the submit handler calls resetPassword on
     * that field directly.
     */
    @Override
    protected BaseHandler<LoginListener> createPresenter() {
        presenter6 = new ResetPasswordPresenter(this);
        return presenter6;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The theme and layout are looked up by name in the host package at run time, so those
        // resource names must exist in the app that bundles this dialog.
        getContext().setTheme(ResourceHelper.getResourceId("miya_sdk_style_floatViewDialog", "style", context11.getPackageName(), context11));
        setContentView(ResourceHelper.getResourceId("miya_reset_password_dialog", "layout", context11.getPackageName(), context11));
        // Views must be found before listeners are attached; an id that is not in the layout
        // leaves a null field and fails at setOnClickListener.
        bindViews();
        bindClickListeners();
    }

    private void bindViews() {
        newPasswordEdit = (EditText) findViewById(ResourceHelper.getResourceId("et_new_password", "id", context11.getPackageName(), context11));
        confirmPasswordEdit = (EditText) findViewById(ResourceHelper.getResourceId("et_new_password_confirm", "id", context11.getPackageName(), context11));
        submitButton = (Button) findViewById(ResourceHelper.getResourceId("btn_submit", "id", context11.getPackageName(), context11));
        closeButton = (ImageView) findViewById(ResourceHelper.getResourceId("iv_close", "id", context11.getPackageName(), context11));
    }

    private void bindClickListeners() {
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: both fields filled, then an exact match, then a length
                // check. For example, "abc12" typed twice passes the first two checks and fails on
                // length, because 5 is below 6.
                if (TextUtils.isEmpty(newPasswordEdit.getText().toString()) || TextUtils.isEmpty(confirmPasswordEdit.getText().toString())) {
                    tipDialog = new TipDialog(context11, "请将数据填写完整");
                    tipDialog.show();
                    return;
                }

                // The comparison uses the untrimmed text, so " abcdef" and "abcdef" count as
                // different even though both trim to the same value.
                if (!newPasswordEdit.getText().toString().equals(confirmPasswordEdit.getText().toString())) {
                    tipDialog = new TipDialog(context11, "填写的新密码不一致");
                    tipDialog.show();
                    return;

                }
                // The trimmed length must be between 6 and 16 inclusive, so "abcdef" (6) and a
                // 16-character password both pass.
                if(confirmPasswordEdit.getText().toString().trim().length()<6||confirmPasswordEdit.getText().toString().trim().length()>16){
                    tipDialog = new TipDialog(context11, "密码必须大于6小于16位");
                    tipDialog.show();
                    return;
                }
                // The trimmed confirmation text is sent. The same field is read again in
                // onPasswordReset, so it must still hold the password when the presenter answers.
                presenter6.resetPassword(context11, api, account, confirmPasswordEdit.getText().toString().trim());
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public void onCodeSent(int code, Bundle data) {

    }

    /**
     * The loading dialog is only created here, not shown. Only code 2 puts the presenter's message
     * on screen; any other code is dropped silently.
     */
    @Override
    public void onFailure(int code, String msg) {

        if (loadingDialog == null) {
            loadingDialog = new ActionTipDialog(context11);
        }
        if (code == 2) {
            tipDialog = new TipDialog(context11, msg);
            tipDialog.show();
        }
    }

    @Override
    public void onCodeVerified(Bundle bundle) {

    }


    @Override
    public void onPasswordReset(Bundle bundle) {
        dismiss();
        // The same millisecond value is stored as a number here and as decimal text below, for
        // example 1700000000000 and "1700000000000".
        Date dt = new Date(System.currentTimeMillis());

        userStore.setRequestTimeMillis(dt.getTime());
        SimpleDateFormat sim = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss:SS");
        java.util.Date dt2 = new java.util.Date();
        sim.format(dt2);

        userStore.setRequestTimeText("" + dt.getTime());
        userStore.setMemoryBefore(ResourceHelper.getMemoryUsageKb(context11));


        dismiss();


        LoginInfo loginInfo = new LoginInfo();

        loginInfo.setNickname(account);
        // The session token is ResourceHelper.encrypt applied to the trimmed new password, which
        // is read from the field after the dialog has been dismissed.
        loginInfo.setSessionToken(ResourceHelper.encrypt(confirmPasswordEdit.getText().toString().trim()));
        loginInfo.setAccountId(userStore.getUserIp());
        loginInfo.setLoginTime(userStore.getAppId());
        loginInfo.setLastLoginTime(userStore.getSubChannelId());
        loginInfo.setUserName(userStore.getChannelId());
        loginInfo.setPassword(userStore.getAreaId());

        // This sign, built from the user IP and version name, is reused as the channel code and
        // passed to both statistics uploads.
        String md5str = ResourceHelper.buildSign(context11, userStore.getUserIp(), userStore.getVersionName());
        loginInfo.setChannelCode(md5str);

        api.uploadLogin(userStore, loginInfo, new RequestCallback() {
            @Override
            public void onSuccess(String s) {
                try {
                    // The response time and memory figure are recorded before parsing, so even a
                    // malformed body updates them.
                    Date dt = new Date(System.currentTimeMillis());
                    userStore.setResponseTimeMillis(dt.getTime());
                    userStore.setMemoryAfter(ResourceHelper.getMemoryUsageKb(context11));
                    JSONObject t = new JSONObject(s);
                    // Missing "status" or a non-boolean value throws and goes to the catch block
                    // below instead of the failure branch.
                    if (t.getBoolean("status")) {
                        userStore.setLoginState("1");
                        JSONObject info = new JSONObject(s).getJSONObject("info");

                        // The stored login result keeps only status, flag, url, uid and account;
                        // the token is left out of it and goes only into the bundle and the static
                        // LoginInfo fields.
                        HashMap<String, Object> mapInfo = new HashMap();
                        HashMap<String, Object> maps = new HashMap();
                        mapInfo.put("status", t.get("status"));
                        mapInfo.put("flag", t.get("flag"));
                        mapInfo.put("url", t.get("url"));
                        maps.put("uid", info.get("uid"));
                        maps.put("account", info.get("account"));
                        mapInfo.put("info", maps);
                        String infoString = ResourceHelper.toJson(mapInfo);
                        userStore.setLoginResult(infoString);

                        Bundle bundle = new Bundle();
                        bundle.putString("uid", "" + info.getString("uid"));
                        bundle.putString("name", "" + info.getString("account"));
                        bundle.putString("token", "" + info.getString("token"));

                        // These static fields are process-wide, so any other code that reads
                        // LoginInfo.token sees the new session from here on.
                        LoginInfo.account = info.getString("account");
                        LoginInfo.uid = info.getString("uid");
                        LoginInfo.token = info.getString("token");

                        // The saved password is the plain trimmed text, not the encrypted token
                        // used in the upload.
                        AccountStorage.saveAccount(context11, "" + info.getString("account"),
                                confirmPasswordEdit.getText().toString().trim(), false);
                        // Logout statistics are sent before the result listener is told of
                        // success.
                        reportLogout(api, context11, userStore, md5str);
                        // mode 1 is the first login, any other value an account switch
                        if (mode == 1) {

                            resultListener.onSuccess(1, bundle);
                        } else {
                            resultListener.onSuccess(2, bundle);
                        }
                    } else {
                        JSONObject info = new JSONObject(s);
                        userStore.setLoginState("0");
                        userStore.setLoginResult("" + info.getString("info"));
                        // Clearing the static token makes a failed login leave no usable session
                        // behind.
                        LoginInfo.token = "";
                        if (loadingDialog != null && !loadingDialog.isShowing()) {
                            loadingDialog.show();
                            loadingDialog.setMessage("" + info.get("info"));
                            loadingDialog.setCancelable(false);
                        }
                        Bundle bundle = new Bundle();

                        if (mode == 1) {
                            bundle.putString("errorMessage", "登陆失败" + s);
                            resultListener.onFailure(1, bundle);
                        } else {
                            bundle.putString("errorMessage", "切换账号失败" + s);
                            resultListener.onFailure(2, bundle);
                        }
                    }
                    // Runs after either branch, but is skipped when parsing throws, because
                    // control jumps to the catch block.
                    reportLoginState(api, context11, userStore, md5str);
                } catch (Exception e) {
                    // Any exception in the handler lands here, including a missing "flag" or
                    // "token" key in an otherwise successful body. The failure is reported with
                    // the raw response text appended.
                    if (loadingDialog != null && !loadingDialog.isShowing()) {
                        loadingDialog.show();
                        loadingDialog.setMessage("网络错误！");
                        loadingDialog.setCancelable(false);
                    }
                    Bundle bundle = new Bundle();
                    bundle.putString("errorMessage", "登陆失败" + s);
                    if (mode == 1) {
                        resultListener.onFailure(1, bundle);
                    } else {
                        resultListener.onFailure(2, bundle);
                    }
                }
            }

            @Override
            public void onFailure(String msg, IOException ioException) {
                if (loadingDialog != null && !loadingDialog.isShowing()) {
                    loadingDialog.show();
                    loadingDialog.setMessage("网络错误！");
                    loadingDialog.setCancelable(false);
                }
                Bundle bundle = new Bundle();
                bundle.putString("errorMessage", "登陆失败登录请求失败" + ioException.getMessage());
                if (mode == 1) {
                    resultListener.onFailure(1, bundle);
                } else {
                    resultListener.onFailure(2, bundle);
                }
            }
        }, true);


    }

    /**
     * Fire-and-forget: both callbacks are empty, so a failed statistics upload has no effect on
     * the login result.
     */
    public void reportLoginState(final ApiClient api, final Context context, final GameConfig userStore, final String md5str) {

        api.uploadLoginPerfStats(userStore, new RequestCallback() {
            @Override
            public void onSuccess(String response) {
            }

            @Override
            public void onFailure(String message, IOException e) {

            }
        }, md5str);
    }

    /**
     * Like reportLoginState, the upload outcome is ignored. The sign passed in must be the one
     * built for this login.
     */
    public void reportLogout(final ApiClient api, Context ctx, final GameConfig userStore, final String md5str) {

        api.uploadLogoutStats(userStore, new RequestCallback() {
            @Override
            public void onSuccess(String response) {
            }

            @Override
            public void onFailure(String message, IOException e) {

            }
        }, md5str);

    }
}
