/*
 * Runs a phone-number login dialog where the user enters a number, requests a verification code
 * and submits number plus code, with switches to account login, registration, WeChat login and the
 * two agreement pages. Requests go through the AccountHandler presenter built in createPresenter,
 * which is given this dialog as its listener, so results come back through the ThirdPartyListener
 * overrides below. A successful code request (request code 6) starts a 60-second resend countdown
 * driven by countdownHandler. Login results are forwarded to resultCallback with 1 or 2, chosen by
 * the inherited mode field. onCreate must set the content view before views are looked up and
 * listeners attached.
 */
package account.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvadex.means.ResourceHelper;
import com.zalbetro.floatview.TipDialog;
import app.agreement.AgreementWebDialog;
import app.agreement.PrivacyAgreementDialog;
import app.wechat.WxLoginHelper;
import app.account.manage.listener.AccountListener;
import app.account.manage.callback.LoginCallbackInfo;
import app.account.manage.listener.ResultCallback;
import app.account.manage.GameConfig;
import app.net.ApiClient;
import app.handler.AccountHandler;
import app.listener.ThirdPartyListener;
import pay.dialog.PayBaseDialog;
import app.dialog.ActionTipDialog;
import app.sdk.SdkBase;

/**
 * Acts both as the dialog and as the listener handed to its own presenter, so every presenter
 * result arrives in the override methods of this class.
 */
public class PhoneLoginDialog extends PayBaseDialog<ThirdPartyListener, AccountHandler> implements ThirdPartyListener {

    private TextView registerView;
    private TextView sendCodeView;
    private TextView existingAccountView;
    private TextView weixinView;
    private CheckBox agreementCheckBox;
    private TextView userAgreementView;
    private TextView privacyAgreementView;
    private AgreementWebDialog userAgreementDialog;
    private PrivacyAgreementDialog privacyAgreementDialog;
    private LinearLayout rootLayout;
    private Button submitButton;

    private Context context;

    private EditText phoneInput;
    private EditText codeInput;
    /**
     * Seconds left before a new code can be requested; 0 means the send-code view is enabled
     * again. Only countdownHandler changes it.
     */
    private int countdown = 0;
    private LoginCallbackInfo callback;
    private GameConfig config;
    private ResultCallback resultCallback;
    private LoginDialog loginDialog;

    private ApiClient api;

    /**
     * Set only by createPresenter; sendVerificationCode and loginWithCode use it without a null
     * check, so they rely on that having run first.
     */
    private AccountHandler presenter;
    /**
     * Holds the most recent error tip; each new error replaces the reference.
     */
    private TipDialog errorToast;

    public PhoneLoginDialog(Context context, LoginCallbackInfo callback, GameConfig config, ApiClient api, ResultCallback resultCallback) {
        super(context);

        this.context = context;
        this.callback = callback;
        this.config = config;
        this.api = api;
        this.resultCallback = resultCallback;
    }

    /**
     * The listener runs on every global layout of contentView, so the scroll is recomputed
     * whenever the keyboard opens or closes or the layout changes.
     */
    private void watchKeyboardScroll(final View contentView, final View submitButton) {
        // 软键盘弹出时滚动内容，使提交按钮保持在可见区域
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect rect = new Rect();
                //获取全屏的高度
                int screenHeight = getWindow().getDecorView().getRootView().getHeight();
                System.out.println("屏幕的高度==" + screenHeight);
                //获取Window显示区域
                contentView.getWindowVisibleDisplayFrame(rect);
                //屏幕高度与显示区域之间的差值，就是键盘的高度
                int rootInvisibleHeight = contentView.getRootView().getHeight() - (rect.bottom);
                //根绝键盘的高度判断键盘是否弹出
                if (rootInvisibleHeight > 100) {
                    //坐标位置
                    int[] pos = new int[2];
                    submitButton.getLocationInWindow(pos);
                    //组件高度
                    int h = submitButton.getHeight();
                    // A negative window position is clamped to 0, so a button above the window top
                    // counts as starting at the top.
                    int scrollInputTop = pos[1] > 0 ? pos[1] : 0;
                    System.out.println(" RECT.BOTTOM = " + rect.bottom + " rootInvisibleHeight = " + rootInvisibleHeight + " location[1] = " + pos[1] + " location[0] = " + pos[0]);
                    //进行计算
                    int scrollHeight = (scrollInputTop + h + 50) - rect.bottom;
                    System.out.println("子控件的高度=" + h);
                    System.out.println("滚动高度--" + scrollHeight);
                    contentView.scrollTo(0, scrollHeight);
                } else {
                    //键盘未弹出
                    contentView.scrollTo(0, 0);
                }
            }
        });
    }

    /**
     * Sends the trimmed number under request code 6 with the "phone_login" tag; onCodeSent reacts
     * only to that same code.
     */
    private void sendVerificationCode() {
        presenter.requestVerificationCode(6, api, phoneInput.getText().toString().trim(), context, "phone_login", true);
    }

    /**
     * Reads the view fields, so it must run after bindViews, as onCreate does.
     */
    private void bindListeners() {
        existingAccountView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This dialog closes before the account-login dialog opens. That dialog is built
                // once, kept in loginDialog and reused on later taps, always switched to login
                // mode 1.
                dismiss();
                if (loginDialog == null) {
                    loginDialog = new LoginDialog(context, callback, config, api, resultCallback);
                    loginDialog.setCanceledOnTouchOutside(false);
                }
                if (loginDialog != null && !loginDialog.isShowing()) {
                    loginDialog.setMode(1);
                    loginDialog.setCanceledOnTouchOutside(false);
                    loginDialog.show();
                }
            }
        });
        sendCodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendVerificationCode();
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both trimmed fields are checked before the agreement box, so an empty form
                // reports missing information even when the box is unticked.
                if (!TextUtils.isEmpty(phoneInput.getText().toString().trim()) && !TextUtils.isEmpty(codeInput.getText().toString().trim())) {
                    if (agreementCheckBox.isChecked()) {
                        loginWithCode();//登录
                    } else {
                        new TipDialog(context, "请先阅读用户及隐私协议").show();
                    }
                } else {
                    errorToast = new TipDialog(context, "请把信息填写完整");
                    errorToast.show();
                }
            }
        });

        weixinView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // WeChat login needs only the agreement, not the phone fields; this dialog closes
                // before the WeChat flow starts, and the login callback goes to WxLoginHelper
                // rather than through the presenter.
                if (!agreementCheckBox.isChecked()) {
                    new TipDialog(context, "请先阅读用户及隐私协议").show();
                } else {
                    dismiss();//微信登录
                    WxLoginHelper.getInstance(callback).login(context);
                }
            }
        });
        registerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The registration dialog gets the same callback, config, api and resultCallback,
                // so its result reaches the same receiver; it is shown before this one is
                // dismissed.
                RegisterDialog dialog = new RegisterDialog(context, callback, config, api, resultCallback);
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
                dismiss();
            }
        });
        // Ticking the box has no immediate effect; the submit and WeChat handlers read isChecked
        // when tapped.
        agreementCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            }
        });
        userAgreementView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap builds a fresh user agreement dialog and replaces the field; its
                // listener and dismiss handler do nothing, so closing it leaves this dialog
                // unchanged.
                userAgreementDialog = new AgreementWebDialog(context, new AccountListener() {
                    @Override
                    public void onSuccess(Bundle bundle) {

                    }

                    @Override
                    public void onError(String info) {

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

        privacyAgreementView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same pattern as the user agreement: a new privacy dialog per tap, with listeners
                // that do nothing.
                privacyAgreementDialog = new PrivacyAgreementDialog(context, new AccountListener() {
                    @Override
                    public void onSuccess(Bundle bundle) {

                    }

                    @Override
                    public void onError(String info) {

                    }
                }, config);
                privacyAgreementDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                    }
                });
                if (privacyAgreementDialog != null && !privacyAgreementDialog.isShowing()) {
                    privacyAgreementDialog.show();
                }
            }
        });

        // Keeps the submit button above the soft keyboard while the root layout is shown.
        watchKeyboardScroll(rootLayout, submitButton);
    }

    /**
     * Built with the looper of the thread that constructs the dialog, and overrides
     * dispatchMessage, so each message is handled here directly. Message 1 starts the countdown;
     * message 2 is one tick, sent one second after the previous step.
     */
    Handler countdownHandler = new Handler() {

        @Override
        public void dispatchMessage(Message msg) {
            Message msg2;
            switch (msg.what) {
                case 1:
                    // Starting always resets to 60 seconds and greys out the send-code view, so no
                    // further request can be made while the countdown runs.
                    countdown = 60;
                    sendCodeView.setText("重新发送(" + countdown + ")秒");
                    sendCodeView.setEnabled(false);
                    sendCodeView.setTextColor(context.getResources().getColor(ResourceHelper.getResourceId("miya_sdk_color_grey", "color", context.getPackageName(), context)));
                    msg2 = new Message();
                    msg2.what = 2;
                    // Drops any queued start message before the first tick is queued.
                    countdownHandler.removeMessages(1);
                    countdownHandler.sendMessageDelayed(msg2, 1000);
                    break;
                case 2:
                    // Example: message 1 sets 60, and each tick lowers it by one a second later,
                    // so the 60th tick reaches 0 about 60 seconds after the code was sent and
                    // re-enables the view.
                    countdown--;
                    if (countdown == 0) {
                        sendCodeView.setText("获取验证码");
                        sendCodeView.setEnabled(true);
                        sendCodeView.setTextColor(context.getResources().getColor(ResourceHelper.getResourceId("miya_sdk_color_blue", "color", context.getPackageName(), context)));
                        // Clears any other queued tick, so the countdown stops at 0.
                        countdownHandler.removeMessages(2);
                    } else {
                        sendCodeView.setText("重新发送(" + countdown + ")秒");
                        sendCodeView.setEnabled(false);
                        sendCodeView.setTextColor(context.getResources().getColor(ResourceHelper.getResourceId("miya_sdk_color_grey", "color", context.getPackageName(), context)));
                        msg2 = new Message();
                        msg2.what = 2;
                        countdownHandler.sendMessageDelayed(msg2, 1000);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Looks up each view by resource name in the app's package through ResourceHelper; the views
     * only exist after setContentView, so this has to run after it.
     */
    private void bindViews() {
        registerView = findViewById(ResourceHelper.getResourceId("tv_register", "id", context.getPackageName(), context));
        sendCodeView = findViewById(ResourceHelper.getResourceId("tv_verification_code", "id", context.getPackageName(), context));
        existingAccountView = findViewById(ResourceHelper.getResourceId("tv_existing_account", "id", context.getPackageName(), context));
        weixinView = findViewById(ResourceHelper.getResourceId("tv_weixin", "id", context.getPackageName(), context));
        agreementCheckBox = findViewById(ResourceHelper.getResourceId("cb_register_tip", "id", context.getPackageName(), context));
        userAgreementView = findViewById(ResourceHelper.getResourceId("tv_user_agreement", "id", context.getPackageName(), context));
        privacyAgreementView = findViewById(ResourceHelper.getResourceId("tv_private_agreement", "id", context.getPackageName(), context));
        rootLayout = findViewById(ResourceHelper.getResourceId("ll_mobile_phone_login_root", "id", context.getPackageName(), context));
        submitButton = findViewById(ResourceHelper.getResourceId("btn_submit", "id", context.getPackageName(), context));
        phoneInput = findViewById(ResourceHelper.getResourceId("et_phone_number", "id", context.getPackageName(), context));
        codeInput = findViewById(ResourceHelper.getResourceId("et_verification_code", "id", context.getPackageName(), context));
    }

    /**
     * Passes the trimmed number and code with config and callback to the presenter; onFailed
     * treats request code 3 as a failure of this login.
     */
    private void loginWithCode() {
        presenter.loginByPhone(context, api, phoneInput.getText().toString().trim(), codeInput.getText().toString().trim(), config, callback);
    }

    @Override
    protected AccountHandler createPresenter() {
        // Keeps the presenter in a field so the send-code and login methods can reach it; the
        // presenter gets this dialog as its listener.
        presenter = new AccountHandler(this);
        return presenter;
    }

    @Override
    public void onLoginSuccess(LoginCallbackInfo callback, Bundle bundle) {
        // Closes this dialog first, then reports success: 1 when the inherited mode is 1, 2 for
        // any other mode, with the bundle passed through.
        dismiss();
        if (mode == 1) {
            resultCallback.onSuccess(1, bundle);
        } else {
            resultCallback.onSuccess(2, bundle);
        }
    }

    @Override
    public void onFailed(int requestCode, String info) {
        // Request code 5 is treated as a failed code request: the message is logged and shown as a
        // tip, and the countdown does not start.
        if (requestCode == 5) {
            SdkBase.logDebug("获取验证码:" + info);
            errorToast = new TipDialog(context, info);
            errorToast.show();
        }
        // Request code 3 is a failed login: the message goes to an action tip dialog while this
        // dialog stays open, and the failure is reported with a fixed error text, using 1 or 2 by
        // mode as for success. Other request codes are ignored.
        if (requestCode == 3) {
            SdkBase.logDebug("登陆失败:" + info);
            ActionTipDialog dialog = new ActionTipDialog(context);
            dialog.show();
            dialog.setMessage(info);
            Bundle bundle = new Bundle();
            bundle.putString("errorMessage", "登陆失败");
            if (mode == 1) {
                resultCallback.onFailure(1, bundle);
            } else {
                resultCallback.onFailure(2, bundle);
            }
        }
    }


    @Override
    public void onCodeSent(int requestCode, Bundle bundle) {
        // Only request code 6, the one sendVerificationCode uses, starts the countdown.
        if (requestCode == 6) {
            SdkBase.logDebug("手机登录-获取验证码成功");
            countdownHandler.sendEmptyMessage(1);
        }
    }

    /**
     * Registration and generated-account results need no handling in this login dialog.
     */
    @Override
    public void onRegisterSuccess(LoginCallbackInfo callback, Bundle bundle) {
    }

    @Override
    public void onAccountGenerated(LoginCallbackInfo info, Bundle data, String account, String password) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the theme before the layout is inflated, then binds views before listeners, because
        // the listeners read the view fields.
        this.getContext().setTheme(ResourceHelper.getResourceId("miya_sdk_style_floatViewDialog", "style", context.getPackageName(), context));
        setContentView(ResourceHelper.getResourceId("miya_mobile_phone_login_dialog", "layout", context.getPackageName(), context));
        bindViews();
        bindListeners();

    }

}
