/*
 * Collects a real name and an ID-card number in a fullscreen dialog and submits them for
 * verification. onCreate inflates the layout, binds the views and installs the submit handler. A
 * click with either field blank only shows a tip; otherwise submitRealName sends both trimmed
 * values with the logged-in uid and token. The server reply is parsed in the request callback and
 * reported to the ResultCallback with code 1 on success or 2 on a refusal. A layout listener
 * scrolls the form so the submit button stays above the soft keyboard.
 */
package app.realname;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import app.account.manage.GameConfig;
import app.account.manage.LoginInfo;
import app.account.manage.listener.ResultCallback;
import app.dialog.ActionTipDialog;
import app.dialog.FullscreenDialog;
import app.net.ApiClient;
import app.net.RequestCallback;

import com.lanvadex.means.ResourceHelper;
import com.zalbetro.floatview.TipDialog;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class RealNameDialog extends FullscreenDialog {


	/**
	 * Only assigned by the blank-field check, and holds the most recent tip.
	 */
	private TipDialog tipDialog;

	private Context context;
	private ResultCallback resultListener;
	private EditText nameEditText, idCardEditText;
	private Button submitButton;
	private ApiClient netClient;
	private GameConfig config;
	private LinearLayout rootLayout;

	public RealNameDialog(Context context, GameConfig config, ApiClient apiClient,
			ResultCallback realNameListener) {
		super(context);
		this.context = context;
		this.config = config;
		this.resultListener = realNameListener;
		this.netClient = apiClient;
	}

	/**
	 * Registers a listener that runs on every global layout pass of root, so it keeps tracking the
	 * keyboard as it opens and closes for the dialog's lifetime; bindViews calls it once.
	 */
	private void scrollOnKeyboard(final View root, final View child) {
		root.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						// 取当前窗口可显示的高度
						Rect rect = new Rect();
						int viewSize = getWindow().getDecorView().getRootView()
								.getHeight();
						System.out.println("屏幕的高度=="+viewSize);
						root.getWindowVisibleDisplayFrame(rect);
						// Height of the root view hidden below the visible frame; more than 100 px
						// is taken as the keyboard being shown.
						int int_of_rootInvisibleHeight = root.getRootView()
								.getHeight() - rect.bottom;
						if (int_of_rootInvisibleHeight > 100) {
							// 如果根布局“root”不可见的高度大于100,说明键盘显示了
							int[] cache = new int[2];
							// 获取子控件在窗口上的位置
							child.getLocationInWindow(cache);
							// A negative window position is clamped to 0 before the offset is
							// computed.
							int pos = cache[1] > 0 ? cache[1] : 0;
							// Scroll needed to put the child's bottom 50 px above the visible
							// bottom: with rect.bottom 1100 and a child at y 1000 that is 120
							// high, 1000+120+50-1100 = 70, so the root scrolls up 70 px; a
							// negative result shifts the content down.
							int offset = pos + child.getHeight() + 50
									- rect.bottom;
							System.out.println(" RECT.BOTTOM = "
									+ rect.bottom
									+ " rootInvisibleHeight = "
									+ int_of_rootInvisibleHeight
									+ " location[1] = " + cache[1]
									+ " location[0] = " + cache[0]);
							System.out.println("子控件的高度="+child.getHeight());
							System.out.println("滚动高度--"+offset);
							root.scrollTo(0, offset);
						} else {
							// Resets the scroll once the keyboard is gone, so the form returns to
							// its normal place.
							root.scrollTo(0, 0);
						}
					}
				});
	}

	private void setupSubmitListener() {
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both fields are trimmed before the emptiness check, so whitespace-only input
				// counts as blank and no request is sent.
				if (TextUtils.isEmpty(nameEditText.getText().toString().trim())
						|| TextUtils.isEmpty(idCardEditText.getText()
								.toString().trim())) {
					tipDialog = new TipDialog(context, "请把信息填写完整");
					tipDialog.show();
				} else {
					submitRealName(nameEditText.getText().toString().trim(),
							idCardEditText.getText().toString().trim());
				}
			}
		});
	}

	private void bindViews() {
		// IDs are looked up by name in the host package at runtime, so the layout must define all
		// four of these IDs.
		rootLayout = findViewById(ResourceHelper.getResourceId("ll_realname_root", "id", context.getPackageName(),
				context));
		nameEditText = findViewById(ResourceHelper.getResourceId("et_realname", "id", context.getPackageName(), context));
		idCardEditText = findViewById(ResourceHelper.getResourceId("et_card", "id", context.getPackageName(), context));
		submitButton = findViewById(ResourceHelper.getResourceId("btn_submit", "id", context.getPackageName(), context));

		scrollOnKeyboard(rootLayout, submitButton);
	}

	private void submitRealName(String realName, String idCard) {
		netClient.realNameAuth(LoginInfo.uid, LoginInfo.token, realName, idCard,
				config, new RequestCallback() {

					@Override
					public void onSuccess(String response) {
						try {
							JSONObject jo = new JSONObject(response);
							boolean status = jo.getBoolean("status");
							// flag is read from a string field and parsed to a number so it can
							// choose whether a failure tip is shown.
							int flag = Integer.parseInt(jo.getString("flag"));
							String info = jo.getString("info");
							if (status) {
								Bundle b1 = new Bundle();
								// The raw response is passed on whole under newRealName, and
								// is_adult and allow_time are read from the nested info object.
								b1.putString("newRealName", response);
								b1.putInt("is_adult", jo.getJSONObject("info").getInt("is_adult"));
								b1.putInt("allow_time", jo.getJSONObject("info").getInt("allow_time"));
								// Code 1 marks success; the dialog closes only on this path.
								resultListener.onSuccess(1, b1);
								dismiss();
							} else {
								Bundle b2 = new Bundle();
								b2.putString("newRealName", response);
								// Only the listed flag values show the server's info text to the
								// user; any other flag fails without a tip, but every refusal
								// still reaches onFailure with code 2.
								switch (flag) {
								case 1001:
								case 1002:
								case 1003:
								case 1004:
								case 1005:
								case 2001:
								case 2002:
								case 2003:
								case 2004:
								case 2005:
								case 2006:
                                	showTip(info);
                                    break;
								}
								resultListener.onFailure(2, b2);
							}
						} catch (JSONException e) {
							// A malformed reply is only logged: no callback fires and the dialog
							// stays open.
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(String responseMsg, IOException e) {
						// A network failure shows a retry tip and leaves the dialog open without
						// calling resultListener.
						showTip("网络错误，请重试");
					}

				}, true);
	}
	
	/**
	 * Creates a new ActionTipDialog on each call and sets the message after showing it.
	 */
	public void showTip(String message){
		ActionTipDialog tipDialog = new ActionTipDialog(context);
		tipDialog.show();
		tipDialog.setMessage(message);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The theme is set before setContentView so the inflated views pick up its style.
		getContext().setTheme(ResourceHelper.getResourceId("miya_sdk_style_floatViewDialog", "style", context.getPackageName(), context));
		setContentView(ResourceHelper.getResourceId("miya_realname_dialog", "layout", context.getPackageName(), context));
		// Must follow setContentView, since the views are found in the inflated layout, and
		// precede setupSubmitListener, which uses submitButton.
		bindViews();
		setupSubmitListener();
	}

	@Override public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
    	switch (keyCode) {
    		// Returning false skips the superclass handling of the back key, so back does not
    		// close the dialog and the user has to submit.
    		case KeyEvent.KEYCODE_BACK:
    			return false;
    	}
    	return super.onKeyDown(keyCode, event);
    }
}
