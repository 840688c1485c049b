/*
 * Two-button prompt built entirely in the constructor from a message and two button labels. The
 * first button reports code 1 and the second reports code 2 to the ActionListener, and both
 * dismiss the dialog before calling it, so a listener tells the choice apart only by that code.
 */
package app.dialog.variant;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.account.manage.callback.ActionListener;
import app.dialog.FullscreenDialog;
import com.lanvadex.means.ResourceHelper;

/**
 * 双按钮  提示文字框
 * 
 */
public class TypeChoiceDialog extends FullscreenDialog {
	ActionListener callback;


	public TypeChoiceDialog(Context context, ActionListener actionListener, String msg, String btnText1, String btnText2) {
		super(context);
		callback =actionListener;
		getContext().setTheme(
				ResourceHelper.getResourceId("miya_sdk_style_dialog", "style", context.getPackageName(),
						context));
		setContentView(View.inflate(
				context,
				ResourceHelper.getResourceId("miya_dialog_type_view", "layout",
						context.getPackageName(), context), null));
		// button1 gets btnText1 and code 1, and button2 gets btnText2 and code 2; the label and
		// the code come from the same position.
		Button btn_cancel = findViewById(ResourceHelper.getResourceId("button1", "id",
				context.getPackageName(), context));
		Button btn_confirm = findViewById(ResourceHelper.getResourceId("button2", "id",
				context.getPackageName(), context));
		TextView tv_msg = (TextView) findViewById(ResourceHelper.getResourceId("tv_message", "id",
				context.getPackageName(), context));
		tv_msg.setText(msg);
		btn_cancel.setText(btnText1);
		btn_confirm.setText(btnText2);

		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Dismissed before the callback, so the listener runs with this dialog already
				// closing.
				dismiss();
				callback.onAction(1,new Bundle());
			}
		});

		btn_confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
				callback.onAction(2,new Bundle());
			}
		});

	}

}
