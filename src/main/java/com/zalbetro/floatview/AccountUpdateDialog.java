/*
 * Displays a fullscreen dialog with no bound views or listeners: onCreate only applies the
 * float-view theme and sets a layout found by name.
 */
package com.zalbetro.floatview;

import android.content.Context;
import android.os.Bundle;

import app.dialog.FullscreenDialog;
import com.lanvadex.means.ResourceHelper;

public class AccountUpdateDialog extends FullscreenDialog {
    private Context context;

    public AccountUpdateDialog(Context context) {
        super(context);
        this.context = context;



    }




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getContext().setTheme(ResourceHelper.getResourceId("miya_sdk_style_floatViewDialog","style", context.getPackageName(), context));
        setContentView(ResourceHelper.getResourceId("miya_floatview_account_update_dialog","layout", context.getPackageName(), context));
    }

}
