/*
 * Account-and-password login dialog that also leads to registration, phone login, password
 * recovery and WeChat login. Views are bound and wired in onCreate. show() then restores the saved
 * checkbox states and stored accounts, fills in the first account and builds the drop-down used to
 * pick others. Password and WeChat login both require the terms box. A successful password login
 * through the AccountHandler presenter saves the account via AccountStorage and reports to the
 * ResultCallback. The keep-password and auto-login boxes write their state to AccountStorage on
 * every change.
 */
package account.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;
import java.util.Properties;

import com.lanvadex.means.ConfigKeys;
import com.lanvadex.means.ResourceHelper;
import com.zalbetro.floatview.TipDialog;

import app.sdk.SdkBase;
import app.account.manage.AccountRecord;
import app.account.manage.GameConfig;
import app.account.manage.listener.AccountListener;
import app.account.manage.callback.LoginCallbackInfo;
import app.account.manage.listener.ResultCallback;
import app.net.ApiClient;
import app.agreement.AgreementWebDialog;
import app.agreement.PrivacyAgreementDialog;
import app.account.storage.AccountStorage;
import app.wechat.WxLoginHelper;
import pay.dialog.PayBaseDialog;
import app.handler.AccountHandler;
import app.listener.ThirdPartyListener;
import app.dialog.AccountPopup;
import app.dialog.ActionTipDialog;

public class LoginDialog extends PayBaseDialog<ThirdPartyListener, AccountHandler>
        implements ThirdPartyListener {
    /**
     * The "user" preferences file, read and written here only for the agreement_checked flag.
     */
    private SharedPreferences prefs;
    private AccountHandler loginPresenter;
    private LinearLayout accountLayout;
    private TextView forgotPasswordText;
    private CheckBox accountList;
    private RelativeLayout userRow;
    private CheckBox visiblePassword;
    private Button loginButton;
    private CheckBox savePassword;
    private CheckBox autoLogin;
    private EditText userInput;
    private EditText passwordInput;
    private TextView registerText;
    /**
     * Credentials of the record last filled in, set by show() and by the popup callback.
     */
    private String savedAccount = "";
    private String savedPassword = "";
    private boolean savedFlag = false;
    private TextView weixinLogin;
    private TextView userAgreementText;
    private TextView privateAgreementText;
    /**
     * Static, so the list loaded by the latest show() is shared by every LoginDialog instance.
     */
    public static List<AccountRecord> savedAccounts;
    /**
     * Rebuilt on every show(), so the drop-down lists the accounts stored at that moment.
     */
    private AccountPopup accountPopup;
    /**
     * Created lazily by onAccountsEmpty and reused afterwards; the register link builds its own
     * instance instead.
     */
    private RegisterDialog registerDialog;
    private AgreementWebDialog userAgreementDialog;
    private PrivacyAgreementDialog privateAgreementDialog;
    private TipDialog tipDialog;
    private CheckBox agreeToTerms;

    private GameConfig config;
    private ApiClient api;

    private ResultCallback listener;
    private LoginCallbackInfo callback;

    public LoginDialog(Context ctx, LoginCallbackInfo callback, GameConfig config, ApiClient api, ResultCallback listener) {
        super(ctx);
        this.context = ctx;
        this.callback = callback;
        this.config = config;
        this.api = api;
        this.listener = listener;
    }

    private Context context;

    private void bindViews() {
        registerText = (TextView) findViewById(ResourceHelper.getResourceId("tv_register", "id",
                context.getPackageName(), context));
        weixinLogin = (TextView) findViewById(ResourceHelper.getResourceId("tv_weixin", "id",
                context.getPackageName(), context));
        accountLayout = (LinearLayout) findViewById(ResourceHelper.getResourceId("ll_mobile_phone_login",
                "id", context.getPackageName(), context));
        forgotPasswordText = (TextView) findViewById(ResourceHelper.getResourceId("tv_forgot_password",
                "id", context.getPackageName(), context));
        userInput = (EditText) findViewById(ResourceHelper.getResourceId("et_user", "id", context
                .getPackageName(), context));
        passwordInput = (EditText) findViewById(ResourceHelper.getResourceId("et_password", "id", context
                .getPackageName(), context));
        accountList = (CheckBox) findViewById(ResourceHelper.getResourceId("cb_userList", "id", context
                .getPackageName(), context));
        userRow = (RelativeLayout) findViewById(ResourceHelper.getResourceId("rl_user", "id", context
                .getPackageName(), context));
        visiblePassword = (CheckBox) findViewById(ResourceHelper.getResourceId("cb_visible_password", "id",
                context.getPackageName(), context));
        loginButton = (Button) findViewById(ResourceHelper.getResourceId("btn_login", "id", context
                .getPackageName(), context));
        savePassword = (CheckBox) findViewById(ResourceHelper.getResourceId("cb_keep_password", "id",
                context.getPackageName(), context));
        autoLogin = (CheckBox) findViewById(ResourceHelper.getResourceId("cb_auto_login", "id", context
                .getPackageName(), context));
        agreeToTerms = (CheckBox) findViewById(ResourceHelper.getResourceId("cb_register_tip", "id",
                context.getPackageName(), context));
        userAgreementText = (TextView) findViewById(ResourceHelper.getResourceId("tv_user_agreement", "id",
                context.getPackageName(), context));
        privateAgreementText = (TextView) findViewById(ResourceHelper.getResourceId("tv_private_agreement",
                "id", context.getPackageName(), context));
        prefs = context.getSharedPreferences("user", Context.MODE_PRIVATE);
        Boolean isAgreed = context.getSharedPreferences("user", Context.MODE_PRIVATE)
                .getBoolean("agreement_checked", false);
        // The box is only ever checked here, never unchecked, so a stored true ticks it and false
        // leaves the layout's default.
        if (isAgreed) {
            agreeToTerms.setChecked(true);
        }
    }


    private void bindListeners() {
        registerText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens registration first and only then closes this dialog, passing on the same
                // callback, config, client and listener.
                RegisterDialog registerDialog = new RegisterDialog(context, callback, config, api, listener);
                registerDialog.setCanceledOnTouchOutside(false);
                registerDialog.show();
                LoginDialog.this.dismiss();
            }
        });

        accountLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike registration, this closes itself before the phone login dialog opens.
                LoginDialog.this.dismiss();
                PhoneLoginDialog phoneLoginDialog = new PhoneLoginDialog(context, callback, config, api, listener);
                phoneLoginDialog.setCanceledOnTouchOutside(false);
                phoneLoginDialog.show();
            }
        });

        forgotPasswordText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opened on top without dismissing this dialog, so the login form is still
                // underneath when recovery ends.
                ForgetPasswordDialog forgetPasswordDialog = new ForgetPasswordDialog(context, callback, config, api, listener);
                forgetPasswordDialog.setCanceledOnTouchOutside(false);
                forgetPasswordDialog.show();
            }
        });

        accountList.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only checking opens the popup; the popup's dismiss listener in show() unchecks
                // the box, so the next tap opens it again. accountPopup exists because show()
                // builds it before the dialog is visible.
                if (isChecked) {
                    InputMethodManager inputService = (InputMethodManager) context.getSystemService
                            (Context.INPUT_METHOD_SERVICE);
                    // Hides the keyboard so it does not cover the drop-down.
                    inputService.hideSoftInputFromWindow(accountList.getWindowToken(), 0);
                    accountPopup.setEnabled(true);
                    // The list matches the account row's width and is raised 20 pixels so it
                    // overlaps the row's bottom edge.
                    accountPopup.setWidth(userRow.getWidth());
                    accountPopup.showAsDropDown(userRow, 0, -20);
                    SdkBase.logDebug("我已选中");
                }
            }
        });

        visiblePassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    System.out.println("密码可见状态=="+isChecked);
                    // HideReturnsTransformationMethod shows the plain characters;
                    // PasswordTransformationMethod masks them again.
                    passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
            }
        });

        savePassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                //存入数据
                AccountStorage.put(context, "keepPassword", isChecked);

            }
        });

        autoLogin.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                //存入数据
                AccountStorage.put(context, "autoLoginFlag", isChecked);

            }
        });

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TipDialog tip;
                // Checks run in order (empty account, empty password, terms unchecked) and only
                // the first failure is shown. The password test is untrimmed, so spaces count as
                // input.
                if (userInput.getText().toString().isEmpty()) {
                    tipDialog = new TipDialog(context, "账号不能为空");
                    tip = tipDialog;
                } else if (passwordInput.getText().toString().isEmpty()) {
                    tipDialog = new TipDialog(context, "密码不能为空");
                    tip = tipDialog;
                } else if (!agreeToTerms.isChecked()) {
                    tip = new TipDialog(context, "请先阅读用户及隐私协议");
                } else {
                    // 获取SharedPreferences的编辑器  
                    SharedPreferences.Editor editor = prefs.edit();

                    // 记录已同意协议  
                    editor.putBoolean("agreement_checked", true);

                    // 提交以上的改动  
                    editor.commit();

                    // The agreement flag is committed before this request, so it stays set even if
                    // login fails. The untrimmed field values are sent; the result returns through
                    // onLoginSuccess or onFailed.
                    loginPresenter.loginWithPassword(context,
                            api,
                            userInput.getText().toString(),
                            passwordInput.getText().toString(),
                            config,
                            callback);
                    // Returning skips tip.show(), which only the three failing branches reach,
                    // each having set tip.
                    return;
                }
                tip.show();
            }
        });
        weixinLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // WeChat login also needs the terms box but, unlike password login, does not store
                // agreement_checked.
                if (!agreeToTerms.isChecked()) {
                    new TipDialog(context, "请先阅读用户及隐私协议").show();
                } else {
                    LoginDialog.this.dismiss();
                    // This dialog closes first; the WeChat result goes to callback through the
                    // helper, not through this dialog's listener methods.
                    WxLoginHelper.getInstance(callback).login(context);
                }
            }
        });
        agreeToTerms.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            }
        });
        userAgreementText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new agreement dialog is built on each tap; its listeners are empty, so closing
                // it changes nothing here.
                userAgreementDialog = new AgreementWebDialog(context, new AccountListener() {
                    @Override
                    public void onSuccess(Bundle resultData) {
                    }

                    @Override
                    public void onError(String errorMsg) {
                    }
                }, config);
                userAgreementDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface dialog) {
                    }
                });

                if (userAgreementDialog != null && !userAgreementDialog.isShowing()) {
                    userAgreementDialog.show();
                }
            }
        });

        privateAgreementText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Built fresh on each tap like the user agreement, with empty listeners.
                privateAgreementDialog = new PrivacyAgreementDialog(context, new AccountListener() {
                    @Override
                    public void onSuccess(Bundle resultData) {
                    }

                    @Override
                    public void onError(String errorMsg) {
                    }
                }, config);
                privateAgreementDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                    }
                });

                if (privateAgreementDialog != null && !privateAgreementDialog.isShowing()) {
                    privateAgreementDialog.show();
                }
            }
        });
    }

    @Override
    protected AccountHandler createPresenter() {
        // Stores the presenter for the login button; this dialog is its listener and receives
        // onLoginSuccess and onFailed.
        loginPresenter = new AccountHandler(this);
        System.out.println("每次启动都会创建");
        return loginPresenter;
    }

    @Override
    public void onCodeSent(int id, Bundle resultData) {
    }

    @Override
    public void onAccountGenerated(LoginCallbackInfo info, Bundle data, String account, String password) {
    }

    @Override
    public void onRegisterSuccess(LoginCallbackInfo callback, Bundle resultData) {
    }

    @Override
    public void onLoginSuccess(LoginCallbackInfo info, Bundle data) {
        // Closes the dialog, saves the trimmed account and password with false as the last flag,
        // then reports to the listener.
        dismiss();
        AccountStorage.saveAccount(context, userInput.getText().toString().trim(), passwordInput.getText()
                .toString().trim(), false);

        // The result code follows the shared PayBaseDialog mode: 1 gives 1, any other value gives
        // 2, so mode 0 reports 2.
        if (PayBaseDialog.mode == 1) {
            listener.onSuccess(1, data);
        } else {
            listener.onSuccess(2, data);
        }

    }

    @Override
    public void onFailed(int loginMode, String errorMsg) {
        // A failure only logs and shows the message in an ActionTipDialog; this dialog stays open
        // for another try.
        SdkBase.logDebug("登陆失败:" + errorMsg);
        ActionTipDialog actionTipDialog = new ActionTipDialog(context);
        actionTipDialog.show();
        actionTipDialog.setMessage(errorMsg);
        Bundle bundle = new Bundle();
        bundle.putString("errorMessage", "登陆失败");

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is set before the layout is inflated, and views are bound before listeners
        // because bindListeners uses every view field.
        getContext().setTheme(ResourceHelper.getResourceId("miya_sdk_style_floatViewDialog", "style",
                context.getPackageName(), context));
        setContentView(ResourceHelper.getResourceId("miya_login_dialog",
                "layout", context.getPackageName(), context));
        bindViews();
        bindListeners();
    }

    @Override
    public void show() {
        // super.show() comes first because on the first call it runs onCreate, which binds the
        // views used below.
        super.show();
        // Keys not yet stored default to true, so both boxes start checked. setChecked can fire
        // the change listeners, which write the same value back.
        autoLogin.setChecked((Boolean) AccountStorage.get(context, "autoLoginFlag",
                Boolean.TRUE));
        savePassword.setChecked((Boolean) AccountStorage.get(context, "keepPassword",
                Boolean.TRUE));
        // Reloaded on every show into the static list, then handed to a new popup.
        savedAccounts = AccountStorage.loadAccounts(context);
        accountPopup = new AccountPopup(context, savedAccounts);
        accountPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // When the popup closes, the immersive flags are applied again if the config's
                // isFullscreen is "0" or absent. The list box is then unchecked so it can open the
                // popup again.
                Properties properties;
                properties = ResourceHelper.loadProperties(context, ConfigKeys.CONFIG_FILE);
                if ("0".equals(properties.getProperty("isFullscreen", "0"))) {
                    //设置全屏
                    int sdkVers = 0;
                    try {
                        sdkVers = Integer.valueOf(Build.VERSION.SDK_INT);
                    } catch (NumberFormatException e) {
                    }
                    // The flags are applied only from API level 14 on.
                    if (sdkVers >= 14) {
                        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View
                                .SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN |
                                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                    }
                }
                accountList.setChecked(false);
            }
        });
        // The first stored record fills the form. Its password is filled in only when
        // keep-password is checked; otherwise the field is cleared.
        if (savedAccounts != null && savedAccounts.size() > 0) {
            savedAccount = savedAccounts.get(0).getUserName();
            savedPassword = savedAccounts.get(0).getPassword();
            savedFlag = savedAccounts.get(0).isTemporary();
            userInput.setText(savedAccount);
            if (savePassword.isChecked()) {
                passwordInput.setText(savedPassword);
            } else {
                passwordInput.setText("");
            }

        }
        // Picking an entry replaces the form and the saved fields with that record, password
        // included, whatever keep-password says.
        accountPopup.setCallback(new AccountPopup.AccountCallback() {
            @Override
            public void onAccountSelected(String username, String password, boolean flag) {
                savedAccount = username;
                savedPassword = password;
                savedFlag = flag;
                userInput.setText(username);
                passwordInput.setText(password);
            }

            @Override
            public void onAccountsEmpty() {
                // When the popup reports no accounts left, the form is cleared and the user is
                // moved to registration. The register dialog is built once and shown only if not
                // already visible.
                savedAccount = "";
                savedPassword = "";
                savedFlag = false;
                userInput.setText("");
                passwordInput.setText("");
                if (registerDialog == null) {
                    registerDialog = new RegisterDialog(context, callback, config, api, listener);
                    registerDialog.setCanceledOnTouchOutside(false);
                }
                if (registerDialog != null && !registerDialog.isShowing()) {
                    dismiss();
                    registerDialog.show();
                }
            }
        });
    }
}
