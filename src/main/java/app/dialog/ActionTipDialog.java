/*
 * Shows a short message in a themed dialog and closes it by itself two seconds after each show().
 * The layout and message view are set up in onCreate, so setMessage only works once the dialog has
 * been created; show() then starts a one-shot timer that dismisses the dialog.
 */
package app.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

import com.lanvadex.means.ResourceHelper;

/**
 * 提示信息，2秒后自动消失
 *
 */
public class ActionTipDialog extends FullscreenDialog {
	/**
	 * Kept for resource lookups, since the theme, layout and view ids are resolved by name against
	 * this context's package.
	 */
	private Context context;
	private TextView messageView;
	View contentView;

	public ActionTipDialog(Context context) {
		super(context);
		this.context = context;
	}

	/**
	 * messageView is assigned only in onCreate, so calling this before the dialog is created
	 * leaves it null.
	 */
	public void setMessage(String message) {
		messageView.setText(message);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getContext().setTheme(
				ResourceHelper.getResourceId("miya_sdk_style_progressDialog", "style",
						context.getPackageName(), context));
		contentView = View.inflate(
				context,
				ResourceHelper.getResourceId("miya_show_action_dialog", "layout",
						context.getPackageName(), context), null);
		setContentView(contentView);
		messageView = (TextView) findViewById(ResourceHelper.getResourceId("action_text",
				"id", context.getPackageName(), context));
	}

	/**
	 * 展示
	 */
	@Override
	public void show() {
		super.show();
		// Each call makes a new Timer; the task cancels it after dismissing so that timer's thread
		// ends and is not reused.
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				dismiss();
				timer.cancel();
			}
		}, 2000);
	}

}
