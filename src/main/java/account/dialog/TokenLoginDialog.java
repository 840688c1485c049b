/*
 * Shows an automatic-login notice, starts a login through presenter.loginWithWeChat with the
 * stored third-party uid and token as soon as it is shown, and closes itself about three seconds
 * later unless the user presses the switch-account button first. The dialog is also the
 * presenter's listener: onLoginSuccess keeps the account Bundle and sets succeeded, while onFailed
 * reports failure to the ResultCallback at once. dismiss stops the countdown and reports success
 * only if login succeeded and the user did not switch, choosing loginType from mode. dismiss uses
 * the timer and handler that show creates, so it relies on show having run.
 */
package account.dialog;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

import app.account.manage.GameConfig;
import app.account.manage.callback.LoginCallbackInfo;
import app.account.manage.listener.ResultCallback;
import app.handler.AccountHandler;
import app.listener.ThirdPartyListener;
import app.net.ApiClient;
import app.sdk.SdkImpl;
import com.lanvadex.means.ResourceHelper;
import pay.dialog.PayBaseDialog;

public class TokenLoginDialog extends PayBaseDialog<ThirdPartyListener, AccountHandler> implements ThirdPartyListener {
    private String tipMessage;
    private TextView tipText;
    private Button changeUserButton;
    private Context context12;

    private ApiClient api;

    /**
     * Set to 1 by the switch-account button before it dismisses, so dismiss skips the success
     * report; nothing sets it back to 0.
     */
    private int changeUserClicked = 0;

    private GameConfig userInfo;
    private ResultCallback resultListener;
    private Bundle loginBundle;
    private String sign;
    private LoginCallbackInfo callback;
    private Handler countdownHandler;
    private Timer countdownTimer;
    private TimerTask countdownTask;
    private String thirdUid = "";
    private String thirdToken = "";
    /**
     * True after onLoginSuccess until a later onFailed; dismiss reads it to decide whether
     * loginBundle is reported.
     */
    private boolean succeeded = false;

    public TokenLoginDialog(Context context, String tipMessage, LoginCallbackInfo callback,
                            GameConfig userStore, ApiClient api, String thirdUid, String thirdToken, String sign, ResultCallback listener) {
        super(context);
        this.context12 = context;
        this.tipMessage = tipMessage;
        this.callback = callback;
        this.userInfo = userStore;
        this.api = api;
        this.resultListener = listener;
        this.sign = sign;
        this.thirdUid = thirdUid;
        this.thirdToken = thirdToken;
    }

    @Override
    public void onCodeSent(int id, Bundle data) {
    }

    @Override
    public void onAccountGenerated(LoginCallbackInfo info, Bundle data, String account, String password) {
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // The countdown ends with the dialog.
        countdownTimer.cancel();
        countdownHandler.removeMessages(0);
        // report the login only when it succeeded and the user did not choose to switch accounts
        if (changeUserClicked == 0 && succeeded) {
            // mode comes from PayBaseDialog; 1 reports loginType 1 and any other value reports 2.
            if (mode == 1) {
                resultListener.onSuccess(1, loginBundle);
            } else {
                resultListener.onSuccess(2, loginBundle);
            }
        }
    }

    @Override
    public void onRegisterSuccess(LoginCallbackInfo callbackInfo, Bundle data) {
    }

    @Override
    public void onLoginSuccess(LoginCallbackInfo callbackInfo, Bundle accountInfo) {
        loginBundle = accountInfo;
        succeeded = true;
        // A success after the countdown closed the dialog is reported now.
        if (!isShowing()) {
            dismiss();
        }
    }

    @Override
    public void onFailed(int code, String message) {
        // Failure is reported at once and the dialog stays up; the countdown still closes it
        // later, and that dismiss reports nothing because succeeded is false.
        succeeded = false;
        if (mode == 1) {
            resultListener.onFailure(1, new Bundle());
        } else {

            resultListener.onFailure(2, new Bundle());
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Window window = getWindow();
        window.setAttributes(window.getAttributes());
        super.onCreate(savedInstanceState);

        // Theme, layout and view ids are looked up by name in the host app's package, so those
        // resources must exist there under these names.
        getContext().setTheme(ResourceHelper.getResourceId("miya_sdk_style_autodialog", "style", context12.getPackageName(), context12));

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(ResourceHelper.getResourceId("miya_login_auto_dialog", "layout", context12.getPackageName(), context12), null);

        tipText = (TextView) dialogView.findViewById(ResourceHelper.getResourceId("tv_auto_login_tip", "id", context12.getPackageName(), context12));
        changeUserButton = (Button) dialogView.findViewById(ResourceHelper.getResourceId("btn_change_user", "id", context12.getPackageName(), context12));
        setContentView(dialogView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        tipText.setText(tipMessage);
        changeUserButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The flag must be set before dismiss, which would otherwise report a success for
                // the account being left.
                changeUserClicked = 1;
                dismiss();
                SdkImpl.getInstance().switchAccount(context12);
            }
        });
    }

    @Override
    protected AccountHandler createPresenter() {
        presenter = new AccountHandler(this);
        return presenter;
    }

    @Override
    public void show() {
        super.show();
        // The login result may arrive before or after the countdown closes the dialog; dismiss and
        // onLoginSuccess between them report a success in either order.
        presenter.loginWithWeChat(context12, thirdUid, thirdToken, api, userInfo, sign, callback);

        // The no-argument Handler binds to the looper of the thread calling show, so messages from
        // the timer thread run dismiss there rather than on the timer thread.
        countdownHandler = new Handler() {
            public void handleMessage(Message msg) {
                if (msg.what == 0) {
                    dismiss();

                }
                super.handleMessage(msg);
            }
        };

        // A daemon timer, so it does not keep the process alive.
        countdownTimer = new Timer(true);

        // Each run lowers countdown and sends the new value: after 1 s what is 2, after 2 s it is
        // 1, after 3 s it is 0 and the handler dismisses; a later run would send -1, but dismiss
        // cancels the timer.
        countdownTask = new TimerTask() {
            int countdown = 3;

            public void run() {
                if (countdown >= 0) {
                    countdown--;
                }
                Message msg = new Message();
                msg.what = countdown;
                countdownHandler.sendMessage(msg);
            }
        };

        //首次延迟1秒执行，之后每隔1秒执行一遍任务
        countdownTimer.schedule(countdownTask, 1000, 1000);
    }

}
