/*
 * Offers quick registration with a prefilled username and password, then registers and logs in
 * through the presenter. Random local values are set when the views are bound, and show() asks the
 * server for a generated account that replaces them in onAccountGenerated. Submitting validates
 * the fields and the agreement checkbox, records timing and memory data in config, and calls
 * registerAndLogin. Success saves the credentials locally and hands off to a success dialog, while
 * failure clears the token and reports to resultCallback. Links switch to the login, phone or
 * WxLoginHelper flows, or open the user or privacy agreement.
 */
package account.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.account.manage.GameConfig;
import app.account.manage.LoginInfo;
import app.account.manage.listener.AccountListener;
import app.account.manage.callback.LoginCallbackInfo;
import app.account.manage.listener.ResultCallback;
import app.agreement.AgreementWebDialog;
import app.agreement.PrivacyAgreementDialog;
import app.handler.AccountHandler;
import app.listener.ThirdPartyListener;
import app.net.ApiClient;
import app.wechat.WxLoginHelper;
import app.account.storage.AccountStorage;
import account.util.RandomUtil;
import com.zalbetro.floatview.TipDialog;
import com.lanvadex.means.ResourceHelper;
import com.lanvadex.msdk.api.sdk.BaseSdkController;
import pay.dialog.PayBaseDialog;

import java.sql.Date;

public class RegisterDialog extends PayBaseDialog<ThirdPartyListener, AccountHandler> implements ThirdPartyListener {
    private Button registerBtn;
    private ImageView refreshIV;
    private EditText userET;
    private EditText passwordET;
    private CheckBox showCB;
    private CheckBox agreeCB;
    private TextView userPactTV;
    private TextView branchPactTV;
    private TextView goLoginTV;
    private TextView mobileLogin;
    private TextView weixinLogin;
    private Context context6;
    private LoginCallbackInfo callback;
    private ApiClient apiClient;
    private AgreementWebDialog agreementDialog;
    private PrivacyAgreementDialog privacyDialog;
    private RegisterSucceedDialog succeedDialog;

    private ResultCallback resultCallback;
    private GameConfig config;
    private LoginDialog loginDialog;
    // true:可弹出协议  false:不可弹出协议
    public boolean ready = true;

    /**
     * Set in createPresenter(). show() and the refresh and submit paths call it for every server
     * request.
     */
    private AccountHandler presenter4;

    public RegisterDialog(Context context, LoginCallbackInfo callback, GameConfig config, ApiClient apiClient, ResultCallback resultCallback) {
        super(context);
        this.context6 = context;
        this.config = config;
        this.callback = callback;
        this.apiClient = apiClient;
        this.resultCallback = resultCallback;
    }

    @Override
    public void onCodeSent(int requestType, Bundle data) {

    }

    @Override
    public void onAccountGenerated(LoginCallbackInfo info, Bundle data, String account, String password) {
        // A null or empty account falls back to local random values: "my" plus 9 characters
        // gives 11, and the 6-character password, both within the 6–16 range checked on submit.
        if (account == null || account.equals("")) {
            userET.setText("my" + RandomUtil.randomString(9, 0));
            passwordET.setText(RandomUtil.randomString(6, 0));
            System.out.println("一键注册账号请求数据失败，设置自定义账号成功");
        } else {
            userET.setText(account);
            passwordET.setText(password);
            System.out.println("一键注册账号设置成功");
        }

    }

    @Override
    public void onRegisterSuccess(LoginCallbackInfo info, Bundle data) {
        // The register dialog closes first, but the typed credentials are still read from its
        // fields afterwards, both to save them and to fill the success dialog.
        RegisterDialog.this.dismiss();
        AccountStorage.saveAccount(context6, userET.getText().toString(), passwordET.getText().toString(), false);
        // The success dialog is built once per RegisterDialog and then reused. updateAccount
        // refreshes it with the current field values each time it is shown, since the constructor
        // values may come from an earlier registration.
        if (succeedDialog == null) {
            System.out.println("我成功注册了");
            succeedDialog = new RegisterSucceedDialog(context6, userET.getText().toString(), passwordET.getText().toString(), info,config, apiClient, resultCallback, data,mode);
        }
        if (succeedDialog != null && !succeedDialog.isShowing()) {
            System.out.println("存在注册成功的对话框");

            succeedDialog.setCanceledOnTouchOutside(false);
            succeedDialog.show();
            succeedDialog.updateAccount(userET.getText().toString(), passwordET.getText().toString());

        }

    }

    @Override
    public void onLoginSuccess(LoginCallbackInfo info, Bundle bundle) {

    }

    @Override
    public void onFailed(int errorCode, String errorMsg) {
        // Only error code 1 shows the message to the user. Every failure still clears the login
        // token and reports to resultCallback.
        if (errorCode == 1) {
            TipDialog tipDialog = new TipDialog(context6, errorMsg);
            tipDialog.show();

        }
        // Clearing the shared token means a failed register-and-login leaves no token in
        // LoginInfo.
        LoginInfo.token = "";
        Bundle bundle = new Bundle();
        bundle.putString("errorMessage", "登陆失败");
        ResultCallback listener;
        if (mode == 1) {
            listener = resultCallback;
        } else {
            listener = resultCallback;
        }
        // The reported type is 1 when mode is 1 and 2 for any other mode, with the same
        // resultCallback either way and the same errorMessage bundle.
        listener.onFailure(mode == 1 ? 1 : 2, bundle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getContext().setTheme(ResourceHelper.getResourceId("miya_sdk_style_floatViewDialog", "style", context6.getPackageName(), context6));
        setContentView(ResourceHelper.getResourceId("miya_easy_to_register_dialog", "layout", context6.getPackageName(), context6));
        // Views must be bound before listeners are attached, because bindListeners dereferences
        // the fields that bindViews sets.
        bindViews();
        bindListeners();

    }

    private void bindListeners() {
        registerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TipDialog tipDialog;
                System.out.println("用户名==" + userET.getText().toString());
                // Checks run in a fixed order and only the first one that fails is shown: empty
                // name, empty password, unchecked agreement, then name length, then password
                // length, each of which must be 6 to 16. For example, a 5-character name with the
                // box unchecked shows the agreement message, not the length one.
                if (userET.getText().toString().isEmpty()) {
                    tipDialog = new TipDialog(context6, "账户不能为空");
                } else if (passwordET.getText().toString().isEmpty()) {
                    tipDialog = new TipDialog(context6, "密码不能为空");
                } else if (!agreeCB.isChecked()) {
                    tipDialog = new TipDialog(context6, "请先阅读用户及隐私协议");
                } else if (userET.getText().toString().length() < 6 || userET.getText().toString().length() > 16) {
                    tipDialog = new TipDialog(context6, "用户名需在6位到16位之间！");
                } else if (passwordET.getText().toString().length() < 6 || passwordET.getText().toString().length() > 16) {
                    tipDialog = new TipDialog(context6, "密码需在6位到16位之间！");
                } else {
                    // Valid input returns here, so the unassigned tipDialog below is reached only
                    // after a failed check.
                    submitRegister();
                    return;
                }
                tipDialog.show();
            }
        });
        refreshIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks for a new server-generated account. The result arrives in onAccountGenerated.
                presenter4.oneKeyRegister(context6, apiClient,callback);
            }
        });
        showCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // Checked shows the password as plain text; unchecked masks it again.
                    passwordET.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    passwordET.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
            }
        });
        agreeCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            }
        });
        userPactTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When ready is false, no dialog is built, and an existing agreementDialog is
                // shown again only if it is not already showing.
                if (ready) {
                    ready = false;
                    agreementDialog = new AgreementWebDialog(context6, new AccountListener() {
                        @Override
                        public void onSuccess(Bundle savedInstanceState) {

                        }

                        @Override
                        public void onError(String data) {

                        }
                    },config);
                    agreementDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            ready = true;
                        }
                    });
                }
                if (agreementDialog != null && !agreementDialog.isShowing()) {
                    agreementDialog.show();
                }
            }
        });
        branchPactTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the same gating as the user agreement link with the one shared flag, so an
                // open user agreement dialog also blocks building a privacy dialog.
                if (ready) {
                    ready = false;
                    privacyDialog = new PrivacyAgreementDialog(context6, new AccountListener() {
                        @Override
                        public void onSuccess(Bundle savedInstanceState) {

                        }

                        @Override
                        public void onError(String data) {

                        }
                    },config);
                    privacyDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            ready = true;
                        }
                    });
                }

                if (privacyDialog != null && !privacyDialog.isShowing()) {
                    privacyDialog.show();
                }
            }
        });
        goLoginTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The login dialog is created on the first tap and reused after that. Its results
                // go to BaseSdkController rather than to this dialog's resultCallback.
                dismiss();
                if (loginDialog == null) {
                    loginDialog = new LoginDialog(context6, callback, config, apiClient, new ResultCallback() {
                        @Override
                        public void onFailure(int type, Bundle data) {
                            BaseSdkController.dispatchLoginCallback(type, data);
                        }

                        @Override
                        public void onSuccess(int requestType, Bundle data) {
                            BaseSdkController.onLoginSuccess(requestType, data);
                        }
                    });
                }
                if (loginDialog != null && !loginDialog.isShowing()) {
                    loginDialog.show();
                    loginDialog.setCanceledOnTouchOutside(false);
                    loginDialog.setMode(1);
                }
            }
        });
        mobileLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // A new phone login dialog is built on every tap, and it shares this dialog's
                // resultCallback.
                PhoneLoginDialog phoneDialog = new PhoneLoginDialog(context6, callback, config, apiClient, resultCallback);
                phoneDialog.setCanceledOnTouchOutside(false);
                phoneDialog.show();
            }
        });

        weixinLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The WxLoginHelper login also needs the agreement box checked; only then is this
                // dialog closed and that login started with the shared login callback.
                if (!agreeCB.isChecked()) {
                    TipDialog tipDialog = new TipDialog(context6, "请先阅读用户及隐私协议");
                    tipDialog.show();
                } else {
                    dismiss();
                    WxLoginHelper.getInstance(callback).login(context6);
                }

            }
        });
    }

    private void bindViews() {
        registerBtn = (Button) findViewById(ResourceHelper.getResourceId("btn_easy_register", "id", context6.getPackageName(), context6));
        refreshIV = (ImageView) findViewById(ResourceHelper.getResourceId("iv_refresh_user", "id", context6.getPackageName(), context6));
        userET = (EditText) findViewById(ResourceHelper.getResourceId("et_user", "id", context6.getPackageName(), context6));
        passwordET = (EditText) findViewById(ResourceHelper.getResourceId("et_password", "id", context6.getPackageName(), context6));
        // The fields get local random defaults at once, so the form already passes the length
        // checks while the generated account is still being requested.
        userET.setText("my" + RandomUtil.randomString(9, 0));
        passwordET.setText(RandomUtil.randomString(6, 0));
        showCB = (CheckBox) findViewById(ResourceHelper.getResourceId("cb_password_visible", "id", context6.getPackageName(), context6));
        agreeCB = (CheckBox) findViewById(ResourceHelper.getResourceId("cb_register_tip", "id", context6.getPackageName(), context6));
        userPactTV = (TextView) findViewById(ResourceHelper.getResourceId("tv_user_agreement", "id", context6.getPackageName(), context6));

        branchPactTV = (TextView) findViewById(ResourceHelper.getResourceId("tv_private_agreement", "id", context6.getPackageName(), context6));
        goLoginTV = (TextView) findViewById(ResourceHelper.getResourceId("tv_existing_account", "id", context6.getPackageName(), context6));
        mobileLogin = findViewById(ResourceHelper.getResourceId("tv_mobile_phone", "id", context6.getPackageName(), context6));
        weixinLogin = findViewById(ResourceHelper.getResourceId("tv_weixin", "id", context6.getPackageName(), context6));
    }

    @Override
    protected AccountHandler createPresenter() {

        presenter4 = new AccountHandler(this);
        return presenter4;
    }

    @Override
    public void show() {
        super.show();
        // Requests a server-generated account each time the dialog is shown, and the reply
        // overwrites whatever the fields hold.
        presenter4.oneKeyRegister(context6, apiClient,callback);

    }

    public void submitRegister() {
        //添加数据
        Date date = new Date(System.currentTimeMillis());
        config.setRequestTimeMillis(date.getTime());
        config.setRequestTimeText(date.getTime() + "");
        config.setMemoryBefore(ResourceHelper.getMemoryUsageKb(context6));
        presenter4.registerAndLogin(context6,apiClient,callback,userET.getText().toString(),passwordET.getText().toString(),config);

    }

}
