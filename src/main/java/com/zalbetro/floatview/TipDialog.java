/*
 * Shows a message in a full-screen dialog that closes itself after a fixed delay. The constructor
 * stores the text, onCreate inflates the layout and writes the text into it, and each call to show
 * starts its own one-shot timer that dismisses the dialog.
 */
package com.zalbetro.floatview;

import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import app.dialog.FullscreenDialog;
import com.lanvadex.means.ResourceHelper;

import java.util.Timer;
import java.util.TimerTask;

public class TipDialog extends FullscreenDialog {

    private Context context;
    private String message;
    private TextView tipText;


    public TipDialog(Context context, String  message) {
        super(context);
        this.context = context;
        this.message  = message;
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
         getContext().setTheme(ResourceHelper.getResourceId("miya_sdk_style_tipDialog", "style", context.getPackageName(), context));
         setContentView(ResourceHelper.getResourceId("miya_tip_bg_dialog", "layout", context.getPackageName(), context));
         tipText = findViewById(ResourceHelper.getResourceId("tv_tip", "id", context.getPackageName(), context));
         // The message is only written here, so it is fixed once the dialog has been created.
         tipText.setText(message);
    }

    @Override
    public void show() {
        super.show();
        // Close the tip automatically after half a second
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                dismiss();
                // Cancelling after the single run stops the Timer's background thread, which would
                // otherwise stay alive.
                timer.cancel();
            }
        }, 500);
    }
}
