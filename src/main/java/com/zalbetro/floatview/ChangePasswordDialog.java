/*
 * Changes the account password. The submit handler checks the old, new and confirm fields locally
 * and sends the change through the presenter. On success, onPasswordChanged dismisses the dialog
 * and replaces the saved history record for LoginInfo.account with one holding the new password
 * and the current time. It saves the list through AccountStorage and then logs out. A failure with
 * request code 5 shows the server message.
 */
package com.zalbetro.floatview;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import java.util.Date;
import java.util.List;

import org.json.JSONException;

import app.account.manage.AccountRecord;
import app.account.manage.GameConfig;
import app.account.manage.LoginInfo;
import app.account.manage.callback.LoginCallbackInfo;
import app.handler.BaseHandler;
import app.ui.base.handler.DialogPresenter;
import app.listener.RegisterListener;
import app.net.ApiClient;
import app.sdk.SdkImpl;
import app.account.storage.AccountStorage;
import com.lanvadex.means.ResourceHelper;
import pay.dialog.PayBaseDialog;

public class ChangePasswordDialog extends PayBaseDialog<RegisterListener, BaseHandler<RegisterListener>> implements RegisterListener {
    private EditText newPasswordInput;
    private EditText oldPasswordInput;
    private EditText confirmPasswordInput;
    private Button submitButton;
    private ImageView closeButton;
    /**
     * Set just before the request is sent and read in onPasswordChanged, so the success callback
     * stores the password that this instance last submitted.
     */
    private String newPassword;
    private TipDialog tipDialog;
    private DialogPresenter presenter;



    private Context context;
    private ApiClient appConfig;
    private LoginCallbackInfo accountModel;
    private GameConfig sdkListener;

    public ChangePasswordDialog(Context context, ApiClient appConfig, LoginCallbackInfo accountModel, GameConfig sdkListener) {
        super(context);
        this.context = context;
        this.appConfig = appConfig;
        this.accountModel = accountModel;
        this.sdkListener = sdkListener;
    }

    private void bindListeners() {
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The checks run in this order: all three fields are non-empty, new equals confirm
                // (compared untrimmed), then the trimmed length is between 6 and 16 inclusive.
                // "abc12" (5) fails, "abcdef" (6) passes, and 17 characters fail.
                if (TextUtils.isEmpty(newPasswordInput.getText().toString()) || TextUtils.isEmpty(oldPasswordInput.getText().toString()) || TextUtils.isEmpty(confirmPasswordInput.getText().toString())) {
                    tipDialog = new TipDialog(context, "请将数据填写完整");
                    tipDialog.show();
                    return;
                }
                if (!newPasswordInput.getText().toString().equals(confirmPasswordInput.getText().toString())) {
                    tipDialog = new TipDialog(context, "填写的新密码不一致");
                    tipDialog.show();
                    return;
                }
                if (confirmPasswordInput.getText().toString().trim().length() <6 || confirmPasswordInput.getText().toString().trim().length() >16){
                    tipDialog = new TipDialog(context, "密码必须大于6小于16位");
                    tipDialog.show();
                    return;
                }

                try {
                    // The trimmed confirm value is sent as the new password while the old password
                    // is sent as typed; " abcdef " in both new fields passes the match and is sent
                    // as "abcdef".
                    newPassword = confirmPasswordInput.getText().toString().trim();
                    presenter.changePassword(appConfig,context,oldPasswordInput.getText().toString(), newPassword);
                } catch (JSONException e) {
                    System.out.println("修改密码异常");
                    e.printStackTrace();
                }

            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChangePasswordDialog.this.dismiss();
            }
        });


    }

    private void bindViews() {
        newPasswordInput = (EditText) findViewById(ResourceHelper.getResourceId("et_new_password", "id", context.getPackageName(), context));
        oldPasswordInput = (EditText) findViewById(ResourceHelper.getResourceId("et_old_password", "id", context.getPackageName(), context));
        confirmPasswordInput = (EditText) findViewById(ResourceHelper.getResourceId("et_confirm_new_password", "id", context.getPackageName(), context));
        submitButton = (Button) findViewById(ResourceHelper.getResourceId("btn_submit", "id", context.getPackageName(), context));
        closeButton = (ImageView) findViewById(ResourceHelper.getResourceId("iv_close", "id", context.getPackageName(), context));


    }

    @Override
    public void onSuccess(int requestCode, Bundle extras) {

    }

    @Override
    public void onFailure(int requestCode, String message) {
        //修改密码的错
        if (requestCode == 5) {
            tipDialog = new TipDialog(context, message);
            tipDialog.show();
        }


    }

    @Override
    public void onPhoneBound(Bundle extras) {

    }

    @Override
    public void onUserInfo(Bundle extras) {

    }

    @Override
    public void onPasswordChanged(Bundle extras) {
        //修改密码成功后
        dismiss();
        List<AccountRecord> historyAccountList= AccountStorage.loadAccounts(context);

        // Iterating from the end lets remove(index) run without skipping the next element, so
        // every record for the account is removed, duplicates included.
        for (int index = historyAccountList.size() - 1; index >= 0; index--) {
            AccountRecord record = historyAccountList.get(index);
            if(LoginInfo.account.equals(record.getUserName())){
                historyAccountList.remove(index);
            }
        }

        // The new record is appended last, with the login time as epoch milliseconds in string
        // form, and is marked as not temporary.
        AccountRecord record=new AccountRecord();
        record.setUserName(LoginInfo.account);
        record.setPassword(newPassword);
        record.setLoginTime(""+new Date().getTime());
        record.setTemporary(false);
        historyAccountList.add(record);

        AccountStorage.saveAccounts(context,historyAccountList);


        // Logout runs after the list is saved, so the stored record already holds the new
        // password.
        SdkImpl.getInstance().logout(context);
    }

    @Override
    protected BaseHandler<RegisterListener> createPresenter() {
        presenter=new DialogPresenter(this);
        System.out.println("创建了tgFloatWindowPresenter");
        return presenter;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getContext().setTheme(ResourceHelper.getResourceId("miya_sdk_style_floatViewDialog","style",context.getPackageName(),context));
        setContentView(ResourceHelper.getResourceId("miya_floatview_change_password_dialog","layout",context.getPackageName(),context));
        bindViews();
        bindListeners();


    }


}
