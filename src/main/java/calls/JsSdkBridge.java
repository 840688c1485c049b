/*
 * Sends results from the Android side into the game's JS context by building script strings and
 * evaluating them on the Cocos GL thread. Every callback is guarded with window.sdkAdapter && …,
 * so a missing handler makes the call a no-op. activity must be assigned before any method runs,
 * because evalJs dereferences it.
 */
package calls;

import android.os.Handler;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

// Android SDK 发送给 JS 的交互消息参考
public class JsSdkBridge {
	public static AppActivity activity;

	public static void evalJs(final String script) {
		activity.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				Cocos2dxJavascriptJavaBridge.evalString(script);
			}
		});
	}

	public static void callVideoResult(final int code) {
		if (CallNative.isNoAds() == 1){
			return ;
		}
		// new Handler() needs a Looper on the calling thread; the script is queued about 100 ms
		// later and then hops to the GL thread.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				evalJs("window.sdkAdapter && window.sdkAdapter.videoResult && window.sdkAdapter.videoResult(" + code + ")");
			}
		}, 100);
	}

	public static void callTestCall(final int code) {
		evalJs("window.sdkAdapter && window.sdkAdapter.testCall && window.sdkAdapter.testCall(" + code + ")");
	}

	public static void restartGame() {
		// Stops audio, releases loaded resources and the optional bundle, runs GC on native
		// builds, and only then restarts the game.
		evalJs("cc.audioEngine.stopAll();cc.resources.releaseAll();if (window.resBundle){ " +
				"window.resBundle.releaseAll()};if (cc.sys.isNative){ cc.sys.garbageCollect()};cc.game.restart();");
	}

	public static void callLoginSuccess(final String loginData) {
		// loginData is inserted as a raw JS expression, so it must already be valid JS, such as a
		// JSON object's text.
		evalJs("window.sdkAdapter && window.sdkAdapter.loginSuccess && window.sdkAdapter.loginSuccess(" + loginData
				+ ")");
	}

	public static void callInitSdkSuccess() {
		evalJs("window.sdkAdapter && window.sdkAdapter.initSdkSuccess && window.sdkAdapter.initSdkSuccess()");
	}
	public static void callInitSdkFail(final int code) {
		evalJs("window.sdkAdapter && window.sdkAdapter.initSdkFail && window.sdkAdapter.initSdkFail(" + code + ")");
	}
	public static void callLoginFail() {
		evalJs("window.sdkAdapter && window.sdkAdapter.loginFail && window.sdkAdapter.loginFail()");
	}
}
