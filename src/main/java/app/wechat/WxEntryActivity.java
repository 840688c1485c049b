/*
 * Receives WeChat replies: onCreate hands the launching intent to the WeChat API, which calls
 * onResp with the result. onResp turns each reply into a handler message, with what 0 for a
 * successful login, 1 for any other login outcome and 2 for any share outcome, and drops other
 * reply types. The handler then starts third-party login with the returned code, reports a failed
 * login or logs a share, and finishes the activity in those three cases.
 */
package app.wechat;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import app.sdk.SdkImpl;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信分享、登录的回调
 */
public class WxEntryActivity extends Activity implements IWXAPIEventHandler {

	private IWXAPI api;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Uses the ID from ShareConfig, so ShareConfig.loadConfig must already have run in this
		// process.
		api = WXAPIFactory.createWXAPI(this, ShareConfig.wechatId, false);
		api.handleIntent(getIntent(), this);
	}

	/**
	 * Requests from WeChat are ignored.
	 */
	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		Message msg;
		int type;
		// The four branches differ only in the login case: ERR_OK maps auth to 0, while user
		// cancel, auth denial and every other error code map it to 1; share replies map to 2 under
		// every code.
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:

			type=resp.getType();
			if (type == ConstantsAPI.COMMAND_SENDAUTH) {
				msg=new Message();
				msg.obj=resp;
				msg.what=0;
			} else if (type == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
				msg=new Message();
				msg.obj=resp;
				msg.what=2;
			} else {
				// Unrecognised reply types return without posting, so the activity is not finished
				// from here.
				return;
			}
			handler.sendMessage(msg);
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:

			type=resp.getType();
			if (type == ConstantsAPI.COMMAND_SENDAUTH) {
				msg=new Message();
				msg.obj=resp;
				msg.what=1;
			} else if (type == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
				msg=new Message();
				msg.obj=resp;
				msg.what=2;
			} else {
				return;
			}
			handler.sendMessage(msg);
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:

			type=resp.getType();
			if (type == ConstantsAPI.COMMAND_SENDAUTH) {
				msg=new Message();
				msg.obj=resp;
				msg.what=1;
			} else if (type == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
				msg=new Message();
				msg.obj=resp;
				msg.what=2;
			} else {
				return;
			}
			handler.sendMessage(msg);
			break;
		default:

			type=resp.getType();
			if (type == ConstantsAPI.COMMAND_SENDAUTH) {
				msg=new Message();
				msg.obj=resp;
				msg.what=1;
			} else if (type == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
				msg=new Message();
				msg.obj=resp;
				msg.what=2;
			} else {
				return;
			}
			handler.sendMessage(msg);
			break;
		}
	}

	@SuppressLint("HandlerLeak")
	Handler handler=new Handler(){

		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					BaseResp resp=(BaseResp) msg.obj;
					SendAuth.Resp sendResp = null;
					if (resp instanceof SendAuth.Resp) {
						sendResp = (SendAuth.Resp) resp;
					}else {
						// A reply that is not a SendAuth.Resp ends here without finish, leaving
						// the activity open.
						return;
					}
					String code = sendResp.code;
					System.out.println("codecode "+code);
					// The auth code goes in as the last argument, after "1" and two empty strings.
					SdkImpl.getInstance().thirdPartyLogin("1", "", "", code);
					break;
				case 1:
					SdkImpl.getInstance().failLogin();
					break;
				case 2:
					System.out.println("微信分享成功");

					break;
				
				default:
					return;
			}
			// Reached only by what 0, 1 and 2, after their work.
			finish();
		}
	};
}
