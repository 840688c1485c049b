/*
 * Exposes static entry points that the game's JS layer calls into the Android side, turning each
 * request into work for the SDK, ad manager, clipboard or process. Most of them hop onto the UI
 * thread through JsSdkBridge.activity, so that field must be set before any of them runs. Three
 * static int flags hold state shared with other code, and login and initSdk read them to decide
 * whether to start work or to send a stored result back through JsSdkBridge. loginReport and pay
 * parse a JSON string, rename its keys into a map for SdkImpl, and submit that map on the UI
 * thread.
 */
package calls;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import java.util.HashMap;

import org.cocos2dx.javascript.AppActivity;
import org.json.JSONException;
import org.json.JSONObject;

import app.sdk.SdkImpl;
import ads.AdManager;

public class CallNative {
	/**
	 * Within this class it only goes from 0 to 1, when login first starts the SDK login, which
	 * stops a second SDK login call while isLoginResult is still -1.
	 */
	public static int isLogining = 0;
	/**
	 * -1 means no result is waiting; login treats 1 as a finished login whose data sits in
	 * LoginInfo.loginData.
	 */
	public static int isLoginResult = -1;
	/**
	 * -1 means init is not finished; initSdk reports success only when this is 1.
	 */
	public static int isInitSdkResult = -1;

	/**
	 * Returns 0 unconditionally, so JsSdkBridge.callVideoResult never takes its no-ads early
	 * return.
	 */
	public static int isNoAds() {
		return 0;
	}

	/**
	 * jsonString is only logged; the ad is always requested with isVertical false.
	 */
	public static void showVideo(String jsonString) {
		System.out.println("CallNative:showVideo！" + jsonString);
		final boolean isVertical = false;
		JsSdkBridge.activity
				.runOnUiThread(
						new Runnable() { // UI 线程执行

							@Override
							public void run() {
								AdManager.showVideoAd(isVertical);
							}

						});

	}


	/**
	 * The clipboard service is fetched and written on the UI thread, and the text is stored as
	 * plain text under the label "Label".
	 */
	public static void copy(final String text) {
		JsSdkBridge.activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ClipboardManager cm = (ClipboardManager) JsSdkBridge.activity.getSystemService(Context.CLIPBOARD_SERVICE);
				ClipData clipData = ClipData.newPlainText("Label", text);
				cm.setPrimaryClip(clipData);
			}
		});
	}


	/**
	 * Ends the whole process with status 0 at once, without going through the activity's lifecycle
	 * callbacks.
	 */
	public static void exitGame() {
	    System.exit(0);
	}

	public static void reInitSdk() {
	}

	/**
	 * Fixed values compiled into the app; JS receives them exactly as written here.
	 */
	public static String getClientVersion() {
	    return "33";
	}
	public static String getAuditVersion() {
			return "31";
		}

	public static String getVersionUrl() {
	    return "https://cdn.studio.example/game/fight/version_and.ysf";
	}

	public static String getPID(){
	    return "60001";
	}


	/**
	 * Works as a two-step handshake: with no stored result (-1) it starts the SDK login once,
	 * guarded by isLogining; once isLoginResult is 1, the next call forwards LoginInfo.loginData
	 * to JS. Any other value of isLoginResult does nothing.
	 */
	public static void login() {
		System.out.println("CallNative:login！");

		JsSdkBridge.activity
				.runOnUiThread(
						new Runnable() { // UI 线程执行

							@Override
							public void run() {
								if (CallNative.isLoginResult == -1) {
									if (CallNative.isLogining == 0) {
										CallNative.isLogining = 1;
										SdkImpl.getInstance().login(JsSdkBridge.activity);
									}
								} else if (CallNative.isLoginResult == 1) {
									// Reset before the callback so the same login data is not
									// delivered to JS twice.
									CallNative.isLoginResult = -1;
									// loginData must be non-null here; its text is spliced
									// directly into the JS call as an object literal.
									JsSdkBridge.callLoginSuccess(LoginInfo.loginData.toString());
								}
							}
						});
	}

	public static void showAlertDialog(final String jsonString) {
	}

	/**
	 * Copies only the keys that are present and renames them to the SDK's names (playerId to
	 * roleid, level to roleLevel, vipLevel to vip and so on), then submits an event of the given
	 * type on the UI thread.
	 */
	public static void loginReport(String jsonString) {
		try {
			System.out.println("打点数据！" + jsonString);
			JSONObject loginData = new JSONObject(jsonString);
			System.out.println("解析打点数据！");

			final HashMap<String, Object> extraData = new HashMap<String, Object>();

			if (loginData.has("serverId")) {
				extraData.put("serverId", loginData.getString("serverId"));
			}
			if (loginData.has("serverName")) {
				extraData.put("serverName", loginData.getString("serverName"));
			}
			if (loginData.has("playerId")) {
				extraData.put("roleid", loginData.getString("playerId"));
			}
			if (loginData.has("playerName")) {
				extraData.put("rolename", loginData.getString("playerName"));
			}
			if (loginData.has("level")) {
				extraData.put("roleLevel", loginData.getString("level"));
			}
			if (loginData.has("createTime")) {
				extraData.put("roleCTime", loginData.getString("createTime"));
			}
			if (loginData.has("changeTime")) {
				extraData.put("roleLevelMTime", loginData.getString("changeTime"));
			}
			if (loginData.has("vipLevel")) {
				extraData.put("vip", loginData.getString("vipLevel"));
			}
			// type is the only required field: if it is absent, or the string is not valid JSON,
			// the JSONException lands in the empty catch below and no event is submitted.
			final String type = loginData.getString("type");

			JsSdkBridge.activity
					.runOnUiThread(
							new Runnable() { // UI 线程执行

								@Override
								public void run() {
									// type and extraData are final locals captured by the
									// Runnable; the map is filled completely before it is posted.
									SdkImpl.getInstance().submitEvent(type, extraData);
								}
							});

		} catch (JSONException e) {

		}
	}

	/**
	 * Follows the same pattern as loginReport with payment keys, but serverId goes to "server"
	 * here instead of "serverId", and productName fills both goodName and gooddescribe. Malformed
	 * JSON is absorbed by the catch, so no pay call happens.
	 */
	public static void pay(String jsonString) {
		try {
			System.out.println("支付数据！" + jsonString);
			JSONObject payData = new JSONObject(jsonString);
			System.out.println("解析支付数据！");

			final HashMap<String, Object> extraData = new HashMap<String, Object>();

			if (payData.has("orderNo")) {
				extraData.put("gameOrder", payData.getString("orderNo"));
			}
			if (payData.has("serverId")) {
				extraData.put("server", payData.getString("serverId"));
			}
			if (payData.has("serverName")) {
				extraData.put("serverName", payData.getString("serverName"));
			}
			if (payData.has("playerId")) {
				extraData.put("roleid", payData.getString("playerId"));
			}
			if (payData.has("playerName")) {
				extraData.put("rolename", payData.getString("playerName"));
			}
			if (payData.has("level")) {
				extraData.put("roleLevel", payData.getString("level"));
			}
			if (payData.has("orderNo")) {
				extraData.put("gameOrder", payData.getString("orderNo"));
			}
			if (payData.has("money")){
				extraData.put("money", payData.getString("money"));
			}
			if (payData.has("productid")){
				extraData.put("goodsId", payData.getString("productid"));
			}
			if (payData.has("productName")) {
				extraData.put("goodName", payData.getString("productName"));
			}
			// 同上
			if (payData.has("productName")) {
				extraData.put("gooddescribe", payData.getString("productName"));
			}
			if (payData.has("productNum")) {
				extraData.put("goodsNum", payData.getString("productNum"));
			}
			if (payData.has("pext")) {
				extraData.put("pext", payData.getString("pext"));
			}
			if (payData.has("vipLevel")) {
				extraData.put("vipLevel", payData.getString("vipLevel"));
			}
			
			JsSdkBridge.activity
					.runOnUiThread(
							new Runnable() { // UI 线程执行

								@Override
								public void run() {
									SdkImpl.getInstance().pay(JsSdkBridge.activity, extraData);
								}
							});

		} catch (JSONException e) {

		}
	}

	/**
	 * Hides the splash screen on the calling thread, then on the UI thread reports success to JS
	 * only if the flag is 1; while it is -1 or any other value nothing is sent from here, not even
	 * a failure.
	 */
	public static void initSdk() {
		AppActivity.hideSplash();
		JsSdkBridge.activity
				.runOnUiThread(
						new Runnable() { // UI 线程执行

							@Override
							public void run() {
								if (isInitSdkResult != -1) {
									if (CallNative.isInitSdkResult == 1) {
										JsSdkBridge.callInitSdkSuccess();
									}
								}

							}
						});
	}


}
