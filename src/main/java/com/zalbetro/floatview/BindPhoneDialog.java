/*
 * Binds a phone number to the account in two steps: the user requests a code for a number, then
 * submits the number and code through the presenter. Each input check shows a TipDialog and
 * returns early. The presenter reports back through the RegisterListener callbacks: onSuccess with
 * request code 1 starts a 60-second resend countdown on countdownHandler, onFailure with code 0 or
 * 1 shows the server message, and onPhoneBound dismisses the dialog and shows a success tip. The
 * countdown state is kept in countdownSeconds and in the send-code view.
 */
package com.zalbetro.floatview;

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

import app.account.manage.GameConfig;
import app.account.manage.callback.LoginCallbackInfo;
import app.handler.BaseHandler;
import app.ui.base.handler.DialogPresenter;
import app.listener.RegisterListener;
import app.net.ApiClient;
import com.lanvadex.means.ResourceHelper;
import pay.dialog.PayBaseDialog;

public class BindPhoneDialog extends PayBaseDialog<RegisterListener, BaseHandler<RegisterListener>> implements RegisterListener {
    private EditText phoneInput;
    private EditText codeInput;


    /**
     * Holds the trimmed number from the last send-code tap; the submit handler reads the input
     * field again instead of using this value.
     */
    private String phoneNumber;

    private TextView sendCodeText;
    private Button submitButton;

    private ImageView closeButton;
    private TipDialog tipDialog;

    /**
     * Seconds left before a new code can be requested. The handler sets it to 60 on message 1 and
     * decrements it on each message 2.
     */
    private int countdownSeconds = 0;

    private DialogPresenter presenter;




    private Context context;
    private ApiClient appConfig;
    private LoginCallbackInfo accountModel;
    private GameConfig sdkListener;

    public BindPhoneDialog(Context context, ApiClient appConfig, LoginCallbackInfo accountModel, GameConfig sdkListener) {
        super(context);
        this.context = context;
        this.appConfig = appConfig;
        this.accountModel = accountModel;
        this.sdkListener = sdkListener;
    }

    private void setListeners() {


        sendCodeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                phoneNumber = phoneInput.getText().toString().trim();
                if (TextUtils.isEmpty(phoneNumber)) {
                    tipDialog = new TipDialog(context, "手机号码不能为空");
                    tipDialog.show();
                    return;
                }
                // A trimmed length of 10 or less is rejected, so "1380000000" (10 characters)
                // fails and an 11-character entry passes. The characters themselves are not
                // checked.
                if (phoneInput.getText().toString().trim().length() <= 10) {
                    tipDialog = new TipDialog(context, "请填写正确的手机号码");
                    tipDialog.show();
                    return;
                }
                // Request code 1 is the value that onSuccess and onFailure test for to recognise
                // the send-code request.
                presenter.sendVerificationCode(1,appConfig, phoneNumber,context,"update_phone",true);


            }
        });


        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty phone field already fails this length test, so the emptiness check
                // below in effect catches only an empty code field.
                if (phoneInput.getText().toString().trim().length() <= 10) {
                    tipDialog = new TipDialog(context, "请填写正确的手机号码");
                    tipDialog.show();
                    return;
                }
                if (TextUtils.isEmpty(phoneInput.getText().toString()) || TextUtils.isEmpty(codeInput.getText().toString())) {
                    tipDialog = new TipDialog(context, "请把数据填写完整");
                    tipDialog.show();
                    return;
                }


                // Both values are trimmed before sending. Success arrives in onPhoneBound;
                // failures go through onFailure.
                presenter.bindPhone(appConfig,phoneInput.getText().toString().trim(),context,codeInput.getText().toString().trim());


            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BindPhoneDialog.this.dismiss();
            }
        });

    }

    private void bindViews() {
        sendCodeText = (TextView) findViewById(ResourceHelper.getResourceId("tv_verification_code", "id", context.getPackageName(), context));
        phoneInput = (EditText) findViewById(ResourceHelper.getResourceId("et_phone_number", "id", context.getPackageName(), context));
        codeInput = (EditText) findViewById(ResourceHelper.getResourceId("et_verification_code", "id", context.getPackageName(), context));
        submitButton = (Button) findViewById(ResourceHelper.getResourceId("btn_submit", "id", context.getPackageName(), context));

        closeButton = (ImageView) findViewById(ResourceHelper.getResourceId("iv_close", "id", context.getPackageName(), context));

    }

    @Override
    public void onSuccess(int requestCode, Bundle extras) {
        //验证码发送成功后
        if (requestCode == 1) {
            // Message 1 starts the countdown, which then keeps itself going with message 2.
            countdownHandler.sendEmptyMessage(1);
        }

    }

    @Override
    public void onFailure(int requestCode, String message) {
        // Request codes 0 and 1 both show the server message; any other code is ignored.
        if (requestCode == 0) {
            tipDialog = new TipDialog(context, message);
            tipDialog.show();
        }
        if (requestCode == 1) {
            tipDialog = new TipDialog(context, message);
            tipDialog.show();
        }


    }

    @Override
    public void onPhoneBound(Bundle extras) {
        // The overridden dismiss also clears any pending countdown tick before the success tip is
        // shown.
        dismiss();
        tipDialog = new TipDialog(context, "绑定成功");
        tipDialog.show();

    }

    @Override
    public void onUserInfo(Bundle extras) {

    }

    @Override
    public void onPasswordChanged(Bundle extras) {

    }

    @Override
    public void dismiss() {
        super.dismiss();
        // The resend countdown ends with the dialog.
        countdownHandler.removeMessages(2);
    }

    @Override
    protected BaseHandler<RegisterListener> createPresenter() {
        presenter = new DialogPresenter(this);
        return presenter;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getContext().setTheme(ResourceHelper.getResourceId("miya_sdk_style_floatViewDialog","style",context.getPackageName(),context));
        setContentView(ResourceHelper.getResourceId("miya_floatview_binding_mobile_phone_dialog","layout",context.getPackageName(),context));
        bindViews();
        setListeners();

    }


    /**
     * Overrides dispatchMessage so that every message reaches this switch. Message 1 sets 60
     * seconds, greys out and disables the send-code text, and schedules message 2 after 1000 ms.
     * Each message 2 decrements the count and reschedules itself, so 60 ticks bring it to 0 after
     * about a minute. At 0 the text, enabled state and blue colour are restored.
     */
    Handler countdownHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {

            Message message = null;
            switch (msg.what) {
                case 1:
                    countdownSeconds = 60;
                    sendCodeText.setText("重新发送(" + countdownSeconds + ")秒");
                    sendCodeText.setEnabled(false);
                    sendCodeText.setTextColor(context.getResources().getColor(ResourceHelper.getResourceId("miya_sdk_color_grey","color", context.getPackageName(), context)));
                    message = new Message();
                    message.what = 2;
                    // Drops any queued start requests so that only one countdown begins.
                    this.removeMessages(1);
                    break;

                case 2:
                    countdownSeconds--;

                    if (countdownSeconds == 0) {
                        sendCodeText.setText("获取验证码");
                        sendCodeText.setEnabled(true);
                        sendCodeText.setTextColor(context.getResources().getColor(ResourceHelper.getResourceId("miya_sdk_color_blue","color", context.getPackageName(), context)));

                        // Returning here skips the reschedule at the end of the method, which ends
                        // the tick loop.
                        this.removeMessages(2);
                        return;
                    }
                    sendCodeText.setText("重新发送(" + countdownSeconds + ")秒");
                    sendCodeText.setEnabled(false);
                    sendCodeText.setTextColor(context.getResources().getColor(ResourceHelper.getResourceId("miya_sdk_color_grey","color", context.getPackageName(), context)));
                    message = new Message();
                    message.what = 2;
                    break;


            }


            // message stays null for any what other than 1 or 2, so nothing else is scheduled.
            if (null != message) {
                this.sendMessageDelayed(message, 1000);
            }


        }

    };





}
