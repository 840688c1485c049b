/*
 * Starts WeChat login: a lazily created singleton builds a WeChat API for the ID in ShareConfig.
 * login either reports failure when WeChat is not installed or sends an authorisation request.
 * login returns right after sending, and nothing here waits for the reply.
 */
package app.wechat;

import android.content.Context;

import app.account.manage.callback.LoginCallbackInfo;
import app.login.LoginListener;
import app.sdk.SdkImpl;

import com.lanvadex.means.ResourceHelper;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WxLoginHelper {

	private LoginCallbackInfo loginCallback;

	protected static WxLoginHelper instance;
	protected static byte[] lock = new byte[0];

	/**
	 * Double-checked locking on lock creates one instance; only the first call's loginCallback is
	 * stored, and arguments to later calls are ignored.
	 */
	public static WxLoginHelper getInstance(LoginCallbackInfo loginCallback) {
		if (instance == null) {
			synchronized (lock) {
				if (instance == null) {
					instance = new WxLoginHelper(loginCallback);
				}
			}
		}
		return instance;
	}

	private WxLoginHelper(LoginCallbackInfo loginCallback) {
		this.loginCallback = loginCallback;
	}

	LoginListener loginListener=new LoginListener() {
		
	};

	private IWXAPI api;
	public void login(Context activity) {
		// A new API object is built and registered on every call, with signature checking on.
		api = WXAPIFactory.createWXAPI(activity, ShareConfig.wechatId, true);
		api.registerApp(ShareConfig.wechatId);
		if(!api.isWXAppInstalled()){
			ResourceHelper.showToast(activity, "请先安装微信");
			// Reports failure through SdkImpl after the toast so the caller's login flow ends.
			SdkImpl.getInstance().failLogin();
			return ;
		}
		SendAuth.Req req = new SendAuth.Req();
		// Asks for the user-info scope; state carries the package name so it is returned with the
		// reply.
		req.scope = "snsapi_userinfo";
		req.state = activity.getPackageName();
		api.sendReq(req);
	}
}
