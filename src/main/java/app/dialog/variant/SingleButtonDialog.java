/*
 * Dialog with a title and a single button; pressing the button dismisses it and reports code 1 to
 * the ActionListener. Views are looked up in the constructor, but the title and button text are
 * written in show(), so they appear only once the dialog is shown.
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
 * 单个提示操作按钮 对话框
 * 
 */
public class SingleButtonDialog extends FullscreenDialog {
	ActionListener callback;
	private Button btn;
	private TextView tv_title;
	/**
	 * Stored here and copied into the views on every show(); nothing changes them after
	 * construction.
	 */
	private String title = "";
	private String buttonText = "";

	public SingleButtonDialog(Context context, ActionListener actionListener, String title, String buttonText) {
		super(context);
		callback = actionListener;
		this.title = title;
		this.buttonText = buttonText;
		getContext().setTheme(
				ResourceHelper.getResourceId("miya_sdk_style_dialog", "style", context.getPackageName(),
						context));
		setContentView(View.inflate(
				context,
				ResourceHelper.getResourceId("miya_dialog_viewtypeone", "layout",
						context.getPackageName(), context), null));
		
		btn = (Button) findViewById(ResourceHelper.getResourceId("button1", "id", context.getPackageName(),
				context));
		tv_title = (TextView) findViewById(ResourceHelper.getResourceId("hxmayi_id_dialog_title", "id",
				context.getPackageName(), context));

		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
				callback.onAction(1,new Bundle());
			}
		});

	}
	@Override
	public void show() {
		super.show();
		// Applied after super.show(), so the texts are set on the views of the dialog that is now
		// visible.
		btn.setText(buttonText);
		tv_title.setText(title);
	}

}
