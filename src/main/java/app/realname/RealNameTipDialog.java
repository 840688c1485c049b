/*
 * Shows a blocking notice whose single button dismisses it and logs the user out through SdkImpl;
 * the back key is kept from closing it, so the button is the exit this code offers.
 */
package app.realname;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;

import app.dialog.FullscreenDialog;
import app.sdk.SdkImpl;

import com.lanvadex.means.ResourceHelper;

public class RealNameTipDialog extends FullscreenDialog {
	private Context context;

	private Button submitButton;
	public RealNameTipDialog(Context context) {
		super(context);
		this.context = context;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Same theme-before-layout order as the input dialog, so the button lookup below finds a
		// view from this layout.
		getContext().setTheme(ResourceHelper.getResourceId("miya_sdk_style_floatViewDialog", "style", context.getPackageName(), context));
		setContentView(ResourceHelper.getResourceId("miya_realname_tip_dialog", "layout", context.getPackageName(), context));
		
		submitButton = findViewById(ResourceHelper.getResourceId("btn_submit", "id", context.getPackageName(), context));
		submitButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Dismisses first, then logs out using the dialog's own context.
				dismiss();
				SdkImpl.getInstance().logout(context);
			}
		});
		
	}

	@Override public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
    	switch (keyCode) {
    		// Returning false bypasses the base back-key handling, so the notice cannot be closed
    		// with back.
    		case KeyEvent.KEYCODE_BACK:
    			return false;
    	}
    	return super.onKeyDown(keyCode, event);
    }
}
