/*
 * Shows an account menu whose rows open the account-update, change-password and bind-phone
 * dialogs, log out, or close the menu. onCreate applies the theme, sets the layout by resource
 * name, then finds the views and attaches click handlers, so bindViews has to run before
 * bindClickListeners. Each show asks the presenter stored by createPresenter for the current
 * user's info, using the static LoginInfo fields. The reply arrives in onUserInfo, which hides the
 * bind-phone row and its divider when the account already has a phone. The other RegisterListener
 * callbacks are left empty.
 */
package com.zalbetro.floatview;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.account.manage.GameConfig;
import app.account.manage.LoginInfo;
import app.account.manage.callback.LoginCallbackInfo;
import app.handler.BaseHandler;
import app.ui.base.handler.DialogPresenter;
import app.listener.RegisterListener;
import app.net.ApiClient;
import app.sdk.SdkImpl;
import com.lanvadex.means.ResourceHelper;
import pay.dialog.PayBaseDialog;

public class AccountDialog extends PayBaseDialog<RegisterListener, BaseHandler<RegisterListener>> implements RegisterListener {
    private DialogPresenter presenter;

    private Context context;
    private LinearLayout accountUpdateLayout;
    private LinearLayout changePasswordLayout;
    private LinearLayout bindPhoneLayout;
    private LinearLayout exitLoginLayout;
    private ImageView closeButton;

    private View bindPhoneLine;

    /**
     * appConfig, accountModel and sdkListener are passed on unchanged to the change-password and
     * bind-phone dialogs; appConfig is also used for the user-info request in show.
     */
    private ApiClient appConfig;
    private LoginCallbackInfo accountModel;
    private GameConfig sdkListener;

    public AccountDialog(Context context, ApiClient appConfig, LoginCallbackInfo accountModel, GameConfig sdkListener) {
        super(context);
        this.context = context;
        this.appConfig = appConfig;
        this.accountModel = accountModel;
        this.sdkListener = sdkListener;

    }

    private void bindClickListeners() {

        accountUpdateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AccountUpdateDialog accountUpdateDialog = new AccountUpdateDialog(context);
                // Tapping outside does not close the child dialog, so it closes only through its
                // own controls.
                accountUpdateDialog.setCanceledOnTouchOutside(false);
                accountUpdateDialog.show();
            }
        });


        changePasswordLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChangePasswordDialog changePasswordDialog = new ChangePasswordDialog(context, appConfig, accountModel, sdkListener);
                changePasswordDialog.setCanceledOnTouchOutside(false);
                changePasswordDialog.show();
            }
        });

        bindPhoneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BindPhoneDialog bindPhoneDialog = new BindPhoneDialog(context, appConfig, accountModel, sdkListener);
                bindPhoneDialog.setCanceledOnTouchOutside(false);
                bindPhoneDialog.show();
            }
        });

        exitLoginLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Logout runs before this menu is dismissed, and the menu does not stay open once
                // the user has logged out.
                SdkImpl.getInstance().logout(context);

                AccountDialog.this.dismiss();

            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AccountDialog.this.dismiss();
            }
        });

    }



    private void bindViews() {

        // Each view is found by resource name within the host package at runtime, so the layout
        // must define every one of these ids.
        accountUpdateLayout = findViewById(ResourceHelper.getResourceId("ll_account_update", "id",
                context.getPackageName(), context));
        changePasswordLayout = findViewById(ResourceHelper.getResourceId("ll_change_password", "id",
                context.getPackageName(), context));
        bindPhoneLayout = findViewById(ResourceHelper.getResourceId("ll_binding_mobile_phone", "id",
                context.getPackageName(), context));
        exitLoginLayout = findViewById(ResourceHelper.getResourceId("ll_exit_login", "id",
                context.getPackageName(), context));
        closeButton = findViewById(ResourceHelper.getResourceId("iv_close", "id",
                context.getPackageName(), context));

        bindPhoneLine = findViewById(ResourceHelper.getResourceId("v_binding_mobile_phone_line", "id",
                context.getPackageName(), context));


    }

    @Override
    public void onSuccess(int requestCode, Bundle extras) {

    }

    @Override
    public void onFailure(int requestCode, String message) {

    }

    @Override
    public void onPhoneBound(Bundle extras) {

    }

    @Override
    public void onUserInfo(Bundle extras) {
        // extras must be non-null and carry "state" and "phone" as strings; phone may be missing,
        // which gives null.
        String state=extras.getString("state");
        String phone=extras.getString("phone");
        System.out.println("state= "+state);
        System.out.println("phone= "+phone);
        System.out.println("phone长度= "+(phone == null ? 0 : phone.length()));
        // With state "1" and phone "13800000000" the row and line are hidden; with phone "",
        // "null" or null they stay visible. Any other state leaves the menu unchanged.
        if ("1".equals(state)){
            //判断用户的手机号是否为null
            if("".equals(phone) ||"null".equals(phone) || TextUtils.isEmpty(phone)) {
                System.out.println("没绑定手机号");
                if("null".equals(phone))System.out.println("手机号是null字符串");
            } else {
                bindPhoneLayout.setVisibility(View.GONE);//隐藏绑定手机号选项
                bindPhoneLine.setVisibility(View.GONE);
            }
        }

    }

    @Override
    public void onPasswordChanged(Bundle extras) {

    }


    @Override
    protected BaseHandler<RegisterListener> createPresenter() {
        presenter = new DialogPresenter(this);
        return presenter;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The theme is set before setContentView so the layout is inflated with it.
        getContext().setTheme(ResourceHelper.getResourceId("miya_sdk_style_floatViewDialog","style",context.getPackageName(),context));
        setContentView(ResourceHelper.getResourceId("miya_floatview_account_dialog","layout",context.getPackageName(),context));
        bindViews();
        bindClickListeners();


    }

    @Override
    public void show() {
        // super.show runs first because the first show triggers onCreate, which binds the views
        // that onUserInfo later hides.
        super.show();

        //获取当前用户信息
        presenter.requestUserInfo(appConfig, LoginInfo.account, LoginInfo.uid, LoginInfo.token,"");

    }


}
