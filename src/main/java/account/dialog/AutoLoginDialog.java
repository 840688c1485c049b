/*
 * Shows a short auto-login prompt that signs in with the first stored account and closes itself
 * after a countdown. show() loads the saved accounts and starts a password login through the
 * presenter. It also schedules a one-second timer whose ticks reach a Handler. The login callbacks
 * only record the outcome in isSuccess and bundle. dismiss() is where results are reported: it
 * stops the countdown and passes the recorded outcome to resultCallback, unless the user chose to
 * switch accounts.
 */
package account.dialog;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import app.account.manage.AccountRecord;
import app.account.manage.GameConfig;
import app.account.manage.callback.LoginCallbackInfo;
import app.account.manage.listener.ResultCallback;
import app.handler.AccountHandler;
import app.listener.ThirdPartyListener;
import app.net.ApiClient;
import app.sdk.SdkImpl;
import app.account.storage.AccountStorage;
import com.lanvadex.means.ResourceHelper;
import pay.dialog.PayBaseDialog;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class AutoLoginDialog extends PayBaseDialog<ThirdPartyListener, AccountHandler> implements ThirdPartyListener {
    private Timer timer;
    private TimerTask task;
    private Handler handler;
    private Context context5;
    private TextView msgTV;
    private Button changeUserBtn;
    private LoginCallbackInfo callback;
    private String msg;
    private GameConfig config;
    private ApiClient api;

    private ResultCallback resultCallback;

    /**
     * Static, so the list loaded by the latest show() is shared by every instance of this dialog.
     */
    public static List<AccountRecord> accountList;
    private String account = "";
    private String password = "";
    // 1:用户点击了切换账号，关闭时不再回调
    private int changeUserState = 0;
    private boolean isSuccess = false;
    private Bundle bundle;

    public AutoLoginDialog(Context context, String msg, LoginCallbackInfo callback, GameConfig config, ApiClient api, ResultCallback resultCallback) {
        super(context);
        this.context5 = context;
        this.msg = msg;
        this.callback = callback;
        this.config = config;
        this.api = api;
        this.resultCallback = resultCallback;
    }

    @Override
    public void onCodeSent(int requestType, Bundle data) {

    }

    @Override
    public void onAccountGenerated(LoginCallbackInfo info, Bundle data, String account, String password) {

    }

    @Override
    public void dismiss() {
        super.dismiss();
        // The countdown ends with the dialog, so no later tick closes it and reports again.
        timer.cancel();
        handler.removeMessages(0);
        // The result type is 1 when mode is 1 and 2 for any other mode. A failure carries an empty
        // Bundle, while a success forwards the bundle saved by onLoginSuccess.
        if (changeUserState == 0) {
            if (isSuccess) {
                if (mode == 1) {
                    resultCallback.onSuccess(1, bundle);
                } else {
                    resultCallback.onSuccess(2, bundle);
                }
            } else {
                if (mode == 1) {
                    resultCallback.onFailure(1, new Bundle());
                } else {
                    resultCallback.onFailure(2, new Bundle());
                }
            }
        }
    }

    @Override
    public void onRegisterSuccess(LoginCallbackInfo info, Bundle data) {

    }

    @Override
    public void onLoginSuccess(LoginCallbackInfo info, Bundle bundle) {
        // Kept for dismiss, which forwards it to resultCallback.onSuccess.
        this.bundle = bundle;
        isSuccess = true;
    }

    @Override
    public void onFailed(int errorCode, String errorMsg) {
        // A failure that arrives after a success still makes dismiss report onFailure, because
        // only the last recorded outcome counts.
        isSuccess = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().setAttributes(getWindow().getAttributes());
        super.onCreate(savedInstanceState);
        getContext().setTheme(ResourceHelper.getResourceId("miya_sdk_style_autodialog", "style", context5.getPackageName(), context5));
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(ResourceHelper.getResourceId("miya_login_auto_dialog", "layout", context5.getPackageName(), context5), null);
        msgTV = contentView.findViewById(ResourceHelper.getResourceId("tv_auto_login_tip", "id", context5.getPackageName(), context5));
        changeUserBtn = contentView.findViewById(ResourceHelper.getResourceId("btn_change_user", "id", context5.getPackageName(), context5));
        setContentView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        msgTV.setText(msg);
        changeUserBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting this before dismiss() keeps dismiss from reporting any result, and the
                // account switch starts only after the dialog has closed.
                changeUserState = 1;
                dismiss();
                SdkImpl.getInstance().switchAccount(context5);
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
        // Expects at least one stored account; only the first record's name and password are used.
        accountList = AccountStorage.loadAccounts(context5);
        account = accountList.get(0).getUserName();
        password = accountList.get(0).getPassword();
        // The login starts before the countdown exists, so its outcome can arrive at any point
        // before the dialog closes; whatever has arrived by dismiss decides which callback fires.
        presenter.loginWithPassword(context5, api, account, password, config, callback);
        // The Handler moves timer ticks from the Timer's background thread to the looper of the
        // thread that called show(), where dismiss() runs.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Only a message whose what is 0 closes the dialog; the earlier ticks carry 2 and
                // 1 and are ignored.
                if (msg.what == 0) {
                    dismiss();
                }

                super.handleMessage(msg);
            }
        };

        // A daemon timer, so it does not keep the process alive on its own.
        timer = new Timer(true);
        // 每秒倒计时一次，计到0时关闭对话框
        task = new TimerTask() {
            int i = 3;

            @Override
            public void run() {
                // Trace: ticks at 1 s, 2 s and 3 s move i from 3 to 2, 1 and 0, so the third tick
                // sends 0 and the dialog closes about three seconds after show(). The i >= 0 guard
                // stops i at -1 if another tick runs after that.
                if (i >= 0) {
                    i = i - 1;
                }
                Message msg = new Message();
                msg.what = i;
                handler.sendMessage(msg);
            }
        };

        timer.schedule(task, 1000, 1000);
    }
}
