/*
 * Notice dialog that shows a title and a scrollable message and reports code 1 to the
 * ActionListener when its close button is pressed. The UI is built entirely in the constructor,
 * and isForce decides whether the close button is shown at all.
 */
package app.dialog.variant;

import android.content.Context;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.account.manage.callback.ActionListener;
import app.dialog.FullscreenDialog;
import com.lanvadex.means.ResourceHelper;

/**
 * 公告对话框
 * 
 */
public class NoticeDialog extends FullscreenDialog {
	ActionListener callback;
	private String type = "2";

	public NoticeDialog(Context context, ActionListener actionListener, String msg,
			String title, String noticeType, String isForce) {
		super(context);
		callback = actionListener;
		getContext().setTheme(
				ResourceHelper.getResourceId("miya_sdk_style_dialog", "style", context.getPackageName(),
						context));
		setContentView(View.inflate(
				context,
				ResourceHelper.getResourceId("miya_dialog_notice_view", "layout",
						context.getPackageName(), context), null));
		Button btn_close = (Button) findViewById(ResourceHelper.getResourceId("close", "id",
				context.getPackageName(), context));
		TextView tv_msg = (TextView) findViewById(ResourceHelper.getResourceId("hxmayi_id_dialog_message", "id",
				context.getPackageName(), context));
		// Lets a long message scroll inside the text view instead of stretching the dialog.
		tv_msg.setMovementMethod(ScrollingMovementMethod.getInstance());
		tv_msg.setText(msg);
		TextView tv_title = (TextView) findViewById(ResourceHelper.getResourceId("hxmayi_id_dialog_title", "id",
				context.getPackageName(), context));
		tv_title.setText(title);
		// isForce must not be null, because equals is called on it; any value other than "2" keeps
		// the button visible.
		if( isForce.equals("2")) {//为"2"时隐藏关闭按钮

			btn_close.setVisibility(View.GONE);
		}
		btn_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The dialog is dismissed first, then the listener is told with code 1 and an
				// empty Bundle.
				dismiss();
				callback.onAction(1,new Bundle());
			}
		});

	}

}
