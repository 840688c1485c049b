/*
 * Confirmation dialog that builds its whole UI in the constructor from a title flag, title,
 * message and button text. It is not cancelable, so the single button is the only way out: it
 * dismisses the dialog and then reports code 1 to the ActionListener.
 */
package app.dialog.variant;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.account.manage.callback.ActionListener;
import app.dialog.FullscreenDialog;
import com.lanvadex.means.ResourceHelper;

/**
 * 退出提示对话框
 * 
 */
public class LogoutDialog extends FullscreenDialog {
	ActionListener callback;

	public LogoutDialog(Context context,ActionListener actionListener, boolean haveTitle, String title, String msg, String btnText) {
		super(context);
		callback = actionListener;
		getContext().setTheme(
				ResourceHelper.getResourceId("miya_sdk_style_dialog", "style", context.getPackageName(), context));
		setContentView(View.inflate(context, ResourceHelper.getResourceId("miya_landport_logout_layout_dialog", "layout", context.getPackageName(),
				context), null));
		// With cancel disabled, back and outside touches do not close it, so the callback always
		// fires through the button.
		setCancelable(false);
		LinearLayout tittle_layout = (LinearLayout) findViewById(ResourceHelper.getResourceId("action_one_dailog_action_tittle_layout", "id",
				context.getPackageName(), context));
		Button btn_confirm = (Button) findViewById(ResourceHelper.getResourceId("action_one_dailog_action_btn_confirm", "id", context.getPackageName(), context));
		TextView tittle = (TextView) findViewById(ResourceHelper.getResourceId("action_one_dailog_tittle", "id",
				context.getPackageName(), context));
		TextView content = (TextView) findViewById(ResourceHelper.getResourceId("action_one_dailog_action_text", "id",
				context.getPackageName(), context));
		// When haveTitle is false, the whole title row is hidden and its text cleared, so the
		// title argument is ignored.
		if(haveTitle){
			tittle_layout.setVisibility(View.VISIBLE);
			tittle.setText(title);
		}else{
			tittle_layout.setVisibility(View.GONE);
			tittle.setText("");
		}
		content.setText(msg);
		btn_confirm.setText(btnText);

		/**
		 * 确认后关闭并回调
		 */
		btn_confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Dismissed before the callback, so a listener that opens another dialog does not
				// stack it on this one.
				dismiss();
				callback.onAction(1,new Bundle());
			}
		});
	}

}
