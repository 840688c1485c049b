/*
 * Shows the account name and password of a new registration, counts down on the enter button, then
 * reports success through resultCallback and saves the account. show starts a daemon Timer whose
 * task posts one message per second to a Handler created on the thread that calls show, because
 * the views may only be changed on that thread; a negative message ends the countdown. onEnterGame
 * is the single exit for the enter button, the close icon and the countdown, and it needs the
 * timer that show creates.
 */
package account.dialog;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

import app.dialog.FullscreenDialog;
import com.lanvadex.means.ResourceHelper;
import com.zalbetro.floatview.BindPhoneDialog;
import com.zalbetro.floatview.TipDialog;
import app.account.manage.GameConfig;
import app.account.manage.callback.LoginCallbackInfo;
import app.account.manage.listener.ResultCallback;
import app.net.ApiClient;
import app.account.storage.AccountSaver;

/**
 * Shows a newly registered account and its password. After a short countdown it enters the game
 * automatically, or earlier from the enter button or the close icon. Opening the phone binding
 * stops the countdown.
 */
public class RegisterSucceedDialog extends FullscreenDialog {

    private Button enterGameButton;
    private TextView bindPhoneView;
    private TextView userView;
    private TextView passwordView;

    private Context context;
    private String user;
    private String password;
    private LoginCallbackInfo callback;

    private GameConfig config;
    private ApiClient api;
    private ResultCallback resultCallback;
    private Bundle extras;

    private TimerTask timerTask;
    private Timer timer;
    private Handler timerHandler;
    /**
     * Chooses the success code: 1 when it is 1, otherwise 2.
     */
    private int loginType = 1;

    private ImageView closeView;

    public RegisterSucceedDialog(Context context, String user, String password, LoginCallbackInfo callback, GameConfig config, ApiClient api, ResultCallback resultCallback, Bundle extras, int loginType) {
        super(context);

        this.context = context;
        this.user = user;
        this.password = password;
        this.callback = callback;
        this.config = config;
        this.api = api;
        this.resultCallback = resultCallback;
        this.extras = extras;
        this.loginType = loginType;
    }

    /**
     * Dismisses, stops the timer, reports success with the stored extras and only then saves the
     * account; timer is set by startCountdown, so this must not run before show.
     */
    private void onEnterGame() {
        dismiss();
        timer.cancel();
        if (loginType == 1) {
            resultCallback.onSuccess(1, extras);
        } else {
            resultCallback.onSuccess(2, extras);
        }
        saveToStorage();
    }

    private void bindListeners() {
        enterGameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onEnterGame();
            }
        });
        bindPhoneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The game is not entered while the phone is being bound: the enter button does it.
                timer.cancel();
                BindPhoneDialog bindDialog = new BindPhoneDialog(context, api, callback, config);
                bindDialog.setCanceledOnTouchOutside(false);
                bindDialog.show();
            }
        });
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onEnterGame();
            }
        });
    }

    private void bindViews() {
        enterGameButton = findViewById(ResourceHelper.getResourceId("btn_register_succeed_enter_game", "id", context.getPackageName(), context));
        bindPhoneView = findViewById(ResourceHelper.getResourceId("tv_register_succeed_binding_phone", "id", context.getPackageName(), context));
        userView = findViewById(ResourceHelper.getResourceId("tv_register_succeed_user", "id", context.getPackageName(), context));
        passwordView = findViewById(ResourceHelper.getResourceId("tv_register_succeed_password", "id", context.getPackageName(), context));
        userView.setText(user);
        passwordView.setText(password);

        closeView = findViewById(ResourceHelper.getResourceId("iv_close", "id", context.getPackageName(), context));
    }

    private void updateCountdown(int index) {
        // 修改 UI 组件的值
        enterGameButton.setText("进入游戏（" + index + ")");
    }

    public void startCountdown() {
        // Created on the thread that calls show; the timer thread only sends messages here, so the
        // button text and the dismissal both happen on this thread.
        timerHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                int i = msg.what;
                // Values 3 down to 0 only update the text; the first negative value enters the
                // game.
                if (i >= 0) {
                    updateCountdown(i);
                } else {
                    onEnterGame();
                }
                super.handleMessage(msg);
            }
        };
        // A daemon timer, so it does not keep the process alive; each show creates a new one.
        timer = new Timer(true);
        timerTask = new TimerTask() {
            // Trace: the runs send 3, 2, 1, 0 and then -1, so the button shows 3 after one second
            // and the game is entered after five seconds; once i reaches -1 it stays there.
            int i = 4;

            @Override
            public void run() {
                //每次递减1，减到-1时进入游戏
                if (i >= 0)
                    i--;
                Message msg = new Message();
                msg.what = i;
                timerHandler.sendMessage(msg);
            }
        };
        timer.schedule(timerTask, 1000, 1000);//1秒后开始，每秒执行1次
    }

    public boolean hasPermission(Context context, String permission) {
        // A grant held by either the calling process or this process counts.
        final int resultCode = context.checkCallingOrSelfPermission(permission);
        return resultCode == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Saving needs WRITE_EXTERNAL_STORAGE; without it only a failure tip is shown and nothing is
     * saved. The current user field is saved, so an earlier updateAccount changes what is stored.
     */
    public void saveToStorage() {
        boolean hasAuthorized = hasPermission(context, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        System.out.println("是否有读写权限==" + hasPermission(context, android.Manifest.permission.WRITE_EXTERNAL_STORAGE));
        if (hasAuthorized) {

            AccountSaver.save(context, this, user);
            new TipDialog(context, "保存成功").show();
        } else {
            new TipDialog(context, "保存失败").show();
        }
    }

    /**
     * The views exist only after onCreate, so this must not be called earlier.
     */
    public void updateAccount(String user, String password) {
        this.user = user;
        this.password = password;
        userView.setText(user);
        passwordView.setText(password);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the theme before the layout is inflated, then binds views before listeners, because
        // the listeners read the view fields.
        this.getContext().setTheme(ResourceHelper.getResourceId("miya_sdk_style_floatViewDialog", "style", context.getPackageName(), context));
        setContentView(ResourceHelper.getResourceId("miya_register_succeed_dialog", "layout", context.getPackageName(), context));
        bindViews();
        bindListeners();
    }

    @Override
    public void show() {
        super.show();
        System.out.println("我已进入注册成功页面");
        // Every show starts a new countdown once the dialog is on screen.
        startCountdown();//开始倒计时
    }
}
