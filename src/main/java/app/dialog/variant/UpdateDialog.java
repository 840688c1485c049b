/*
 * Update prompt built in the constructor that shows a message and one of two button groups chosen
 * by updateCase. Its three buttons each dismiss the dialog and report a distinct code to the
 * ActionListener: 1 for button1, 2 for button2 and 3 for button3. The caller reads the code to
 * decide what to do next.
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
 * 更新对话框
 * 
 */
public class UpdateDialog extends FullscreenDialog {
	ActionListener callback;


	public UpdateDialog(Context context, ActionListener actionListener, int updateCase, String msg) {
		super(context);
		callback = actionListener;
		getContext().setTheme(
				ResourceHelper.getResourceId("miya_sdk_style_dialog", "style", context.getPackageName(),
						context));
		setContentView(View.inflate(
				context,
				ResourceHelper.getResourceId("miya_dialog_gengxin_view", "layout",
						context.getPackageName(), context), null));
		// view1 and view2 are the two button groups toggled by updateCase below.
		View view1 = findViewById(ResourceHelper.getResourceId("view1", "id",
				context.getPackageName(), context));
		View view2 = findViewById(ResourceHelper.getResourceId("view2", "id",
				context.getPackageName(), context));
		Button btn_later = (Button) findViewById(ResourceHelper.getResourceId("button1", "id",
				context.getPackageName(), context));
		Button btn_update = findViewById(ResourceHelper.getResourceId("button2", "id",
				context.getPackageName(), context));
		Button btn_startnow = (Button) findViewById(ResourceHelper.getResourceId("button3", "id",
				context.getPackageName(), context));
		TextView tv_msg = (TextView) findViewById(ResourceHelper.getResourceId("hxmayi_id_dialog_message", "id",
				context.getPackageName(), context));
		tv_msg.setText(msg);
		// updateCase 1 shows view2 and hides view1, and 2 does the reverse; any other value leaves
		// both at whatever the layout declares.
		if (updateCase == 1) {
			view2.setVisibility(View.VISIBLE);
			view1.setVisibility(View.GONE);
		} else if (updateCase == 2) {
			view1.setVisibility(View.VISIBLE);
			view2.setVisibility(View.GONE);
		}

		// All three listeners share one pattern: dismiss first, then pass the button's fixed code
		// with an empty Bundle.
		btn_later.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
				callback.onAction(1,new Bundle());
			}
		});

		btn_update.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
				callback.onAction(2,new Bundle());
			}
		});

		// Code 3 is the only result specific to button3.
		btn_startnow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
				callback.onAction(3,new Bundle());
			}
		});

	}

}
