/*
 * A full-screen menu dialog that lets the user jump to the account, notice or customer service
 * page, or just close the menu. In onCreate it applies a theme, inflates a layout whose id is
 * looked up by name at runtime, then binds the views and attaches the click handlers, in that
 * order, because the handlers are set on fields that bindViews fills. Each time it is shown, show
 * writes the current login account into the user text view.
 */
package com.zalbetro.floatview;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.account.manage.LoginInfo;
import app.dialog.FullscreenDialog;
import app.sdk.SdkImpl;
import com.lanvadex.means.ResourceHelper;

public class FloatViewDialog extends FullscreenDialog {

    /**
     * Kept because every resource id is resolved by name against this context's package name.
     */
    private Context context;
    private LinearLayout accountLayout;
    private LinearLayout noticeLayout;
    private LinearLayout customerServiceLayout;
    private ImageView closeImage;
    private TextView userText;


    public FloatViewDialog(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Must run after bindViews, since it calls setOnClickListener on the fields that method
     * assigns.
     */
    private void setClickListeners() {
        // Each entry closes this menu and opens the matching float view page (1 account, 2 notice, 3 customer service)
        accountLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 dismiss();
                 SdkImpl.getInstance().showFloatDialog(1);
            }
        });

        noticeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                SdkImpl.getInstance().showFloatDialog(2);
            }
        });

        customerServiceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 dismiss();
                 SdkImpl.getInstance().showFloatDialog(3);
            }
        });

        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }



    /**
     * Each id is found by its string name, so the inflated layout must contain all five ids; a
     * missing one leaves its field null and setClickListeners would then fail.
     */
    private void bindViews() {
        accountLayout = findViewById(ResourceHelper.getResourceId("ll_account", "id", context.getPackageName(), context));
        noticeLayout = findViewById(ResourceHelper.getResourceId("ll_notice", "id", context.getPackageName(), context));
        customerServiceLayout = findViewById(ResourceHelper.getResourceId("ll_customer_service", "id", context.getPackageName(), context));
        userText = findViewById(ResourceHelper.getResourceId("tv_user", "id", context.getPackageName(), context));
        closeImage = findViewById(ResourceHelper.getResourceId("iv_close", "id", context.getPackageName(), context));

    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is set before setContentView so the layout is inflated with the style's
        // attributes.
        getContext().setTheme(ResourceHelper.getResourceId("miya_sdk_style_floatViewDialog", "style", context.getPackageName(), context));
        setContentView(ResourceHelper.getResourceId("miya_floatview_dialog", "layout", context.getPackageName(), context));
        bindViews();
        setClickListeners();
    }


    @Override
    public void show() {
        super.show();
        // Set after super.show because userText is only bound once onCreate has run, which happens
        // on the first show; setting it on every show picks up an account that changed since the
        // last one.
        userText.setText(LoginInfo.account);
    }
}
