/*
 * Password-recovery dialog that collects an account name, phone number and SMS code, checks them
 * locally and passes the network work to a ForgetPasswordHandler presenter, which answers through
 * the LoginListener callbacks here. A successful code request tagged mode 1 starts a 60-second
 * countdown that disables the send label. A verified code closes this dialog and opens
 * ResetPasswordDialog with the account the presenter returned. The presenter comes from
 * createPresenter and the views from onCreate, and every click handler uses both.
 */
package account.dialog;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvadex.means.ResourceHelper;
import com.zalbetro.floatview.TipDialog;

import app.account.manage.GameConfig;
import app.account.manage.callback.LoginCallbackInfo;
import app.account.manage.listener.ResultCallback;
import app.net.ApiClient;
import pay.dialog.PayBaseDialog;
import app.handler.BaseHandler;
import sdk.mvp.base.presenter.ForgetPasswordHandler;
import app.listener.LoginListener;

public class ForgetPasswordDialog extends PayBaseDialog<LoginListener, BaseHandler<LoginListener>> implements LoginListener {

    /**
     * Set by createPresenter and used by both click handlers.
     */
    private ForgetPasswordHandler forgetPresenter;
    private TipDialog tipDialog;
    private EditText codeField;
    private TextView sendCodeView;
    private EditText phoneField;
    private EditText userField;
    private Button submitButton;
    private ImageView closeIcon;
    /**
     * Seconds left before the send label is usable again: 60 on start, one less per tick message.
     */
    private int countdownSeconds = 0;
    private LoginCallbackInfo callback;

    private GameConfig config;
    private ApiClient api;

    private ResultCallback listener;

    public ForgetPasswordDialog(Context ctx, LoginCallbackInfo callback, GameConfig config, ApiClient api, ResultCallback listener) {
        super(ctx);
        // Every resource lookup and TipDialog below uses this field, so it is set before onCreate
        // can run.
        this.context = ctx;
        this.callback = callback;
        this.config = config;
        this.api = api;
        this.listener = listener;
    }

    private Context context;

    private void bindViews() {
        // Each id is looked up by name at runtime in the host package, so the inflated layout must
        // define all six.
        userField = (EditText) findViewById(ResourceHelper.getResourceId("et_forget_password_user", "id", context.getPackageName(), context));
        phoneField = (EditText) findViewById(ResourceHelper.getResourceId("et_forget_password_phone_number", "id", context.getPackageName(), context));
        codeField = (EditText) findViewById(ResourceHelper.getResourceId("et_forget_password_verification_code", "id", context.getPackageName(), context));
        sendCodeView = (TextView) findViewById(ResourceHelper.getResourceId("tv_forget_password_verification_code", "id", context.getPackageName(), context));
        submitButton = (Button) findViewById(ResourceHelper.getResourceId("btn_submit", "id", context.getPackageName(), context));
        closeIcon = (ImageView) findViewById(ResourceHelper.getResourceId("iv_close", "id", context.getPackageName(), context));
    }

    /**
     * Runs the countdown on the thread that created the dialog. Message 1 resets the count to 60
     * and queues message 2; each message 2 decrements and queues the next one a second later until
     * the count hits zero. Example: 60 ticks after message 1, about 60 seconds, the label is
     * enabled again.
     */
    Handler countdownHandler = new Handler() {

        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case 1: // 开始倒计时
                    countdownSeconds = 60;
                    sendCodeView.setText("重新发送(" + countdownSeconds + ")秒");
                    sendCodeView.setEnabled(false);
                    sendCodeView.setTextColor(context.getResources().getColor(ResourceHelper.getResourceId("miya_sdk_color_grey", "color", context.getPackageName(), context)));
                    Message message = new Message();
                    message.what = 2;
                    // Drops any start message still queued, so back-to-back code-sent callbacks do
                    // not restart the count twice.
                    countdownHandler.removeMessages(1);
                    countdownHandler.sendMessageDelayed(message, 1000);
                    break;
                case 2: // 倒计时中
                    countdownSeconds--;
                    // Zero ends the cycle: the label is restored and enabled, and no further tick
                    // is posted.
                    if (countdownSeconds == 0) {
                        sendCodeView.setText("获取验证码");
                        sendCodeView.setEnabled(true);
                        sendCodeView.setTextColor(context.getResources().getColor(ResourceHelper.getResourceId("miya_sdk_color_blue", "color", context.getPackageName(), context)));
                        countdownHandler.removeMessages(2);
                    } else {
                        sendCodeView.setText("重新发送(" + countdownSeconds + ")秒");
                        sendCodeView.setEnabled(false);
                        sendCodeView.setTextColor(context.getResources().getColor(ResourceHelper.getResourceId("miya_sdk_color_grey", "color", context.getPackageName(), context)));
                        Message message2 = new Message();
                        message2.what = 2;
                        countdownHandler.sendMessageDelayed(message2, 1000);
                    }
                    break;
            }
        }
    };


    private void bindListeners() {
        sendCodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This emptiness test uses the untrimmed text but the length test below trims, so
                // input of only spaces passes here and is rejected there.
                if (TextUtils.isEmpty(phoneField.getText().toString())) {
                    tipDialog = new TipDialog(context, "请把手机号填写完整");
                    tipDialog.show();
                    return;
                }

                // The trimmed number needs at least 11 characters: a 10-character entry is
                // rejected, an 11-character one reaches sendCode.
                if (phoneField.getText().toString().trim().length() <= 10) {
                    tipDialog = new TipDialog(context, "请填写正确的手机号码");
                    tipDialog.show();
                    return;
                }
                // Mode 1 tags this request; onCodeSent starts the countdown only when that mode
                // comes back.
                forgetPresenter.sendCode(1, api, phoneField.getText().toString().trim(), userField.getText().toString().trim(), context);
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // All three fields must be filled before the phone length rule is applied again.
                if (TextUtils.isEmpty(phoneField.getText().toString())
                        || TextUtils.isEmpty(codeField.getText().toString().trim())
                        || TextUtils.isEmpty(userField.getText().toString().trim())) {
                    tipDialog = new TipDialog(context, "请把数据填写完整");
                    tipDialog.show();
                    return;
                }

                if (phoneField.getText().toString().trim().length() <= 10) {
                    tipDialog = new TipDialog(context, "请填写正确的手机号码");
                    tipDialog.show();
                    return;
                }

                // Only the account name and code are sent; the phone number is checked above but
                // not passed. Success arrives in onCodeVerified.
                forgetPresenter.verifyCode(context, api,
                        userField.getText().toString().trim(),
                        codeField.getText().toString().trim());
            }
        });

        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();//关闭当前对话
            }
        });
    }

    /**
     * Called by the presenter after a code request succeeds; any mode other than 1 is ignored.
     */
    @Override
    public void onCodeSent(int loginMode, Bundle resultData) {
        if (loginMode == 1) {
            countdownHandler.sendEmptyMessage(1);
        }
    }
    @Override
    public void onFailure(int loginMode, String errorMsg) {
        // Only failures tagged mode 2 reach the user; other modes show nothing.
        if (loginMode == 2) {
            tipDialog = new TipDialog(context, errorMsg);
            tipDialog.show();
        }
    }

    @Override
    public void onCodeVerified(Bundle resultData) {
        // 跳转至重置密码页面
        this.dismiss();
        // The reset dialog gets the "account" value from the presenter's result plus the same
        // callback, config, client and listener, so the final outcome still reaches the original
        // caller.
        ResetPasswordDialog resetPasswordDialog = new ResetPasswordDialog(context, resultData.getString("account"), callback, config,api,listener);
        resetPasswordDialog.setCanceledOnTouchOutside(false);
        resetPasswordDialog.show();
    }

    @Override
    public void onPasswordReset(Bundle resultData) {

    }

    @Override
    protected BaseHandler<LoginListener> createPresenter() {
        // Builds the presenter with this dialog as its listener and keeps a typed reference for
        // the click handlers.
        forgetPresenter = new ForgetPasswordHandler(this);
        return forgetPresenter;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getContext().setTheme(ResourceHelper.getResourceId("miya_sdk_style_floatViewDialog", "style", context.getPackageName(), context));
        setContentView(ResourceHelper.getResourceId("miya_forget_password_dialog", "layout", context.getPackageName(), context));
        // Views are bound before listeners because bindListeners dereferences every view field.
        bindViews();
        bindListeners();
    }
}
