/*
 * Plays WeChat's side of an OpenSDK login against the game under Robolectric. start sets the
 * WeChat app id through TestConfig, runs the application's onCreate, can install a com.tencent.mm
 * package signed as the OpenSDK expects, launches the game to its first login dialog and drains
 * the activities started so far. request parses the next started intent as the game's auth
 * request. answer builds a matching SendAuth.Resp, and deliver sends any response through
 * MMessageActV2 as if from WeChat, then runs the WxEntryActivity it resolves to.
 */
package testing;

import android.app.Application;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.widget.CheckBox;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import account.dialog.TokenLoginDialog;
import account.dialog.LoginDialog;
import account.dialog.PhoneLoginDialog;
import account.dialog.RegisterDialog;
import app.account.storage.AccountStorage;
import app.realname.RealNameDialog;
import app.wechat.WxEntryActivity;
import calls.CallNative;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import server.PlatformServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** WeChat login; the test plays WeChat's part on the device. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.lanvadex.means", shadows = TestConfig.class)
public class WeChatTest {
    private static final String APP_ID = "wx5f3c9a0d21e4b786";
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void prepare() throws Exception {
        AppHost.prepare();
    }

    /** A game that ships its WeChat id, started with consent given; the first dialog it opens. */
    private <T extends Dialog> T start(boolean weChatInstalled, Class<T> first) throws Exception {
        TestConfig.changes.setProperty("WetChat_ID", APP_ID);
        app.onCreate(); // the process starts with it: ZsAplication loads the id
        if (weChatInstalled) {
            // WeChat as installed: signed with Tencent's certificate, the one the OpenSDK checks.
            Field cert = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
            // The field is read with get(null), as a static; setAccessible lets that work even if
            // it is not public.
            cert.setAccessible(true);
            PackageInfo wx = new PackageInfo();
            wx.packageName = "com.tencent.mm";
            wx.signatures = new Signature[] {new Signature((String) cert.get(null))};
            shadowOf(app.getPackageManager()).installPackage(wx);
        }
        AppHost.consent();
        AppHost.launch();
        CallNative.initSdk();
        CallNative.login();
        T shown = AppHost.waitForDialog(first);
        // getNextStartedActivity removes each intent it returns, so the loop ends with the queue
        // empty and request later sees only intents started after start returns.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // the start's own screens (permissions): WeChat's request is looked for after them
        }
        return shown;
    }

    /** Ticks the dialog's consent and taps its WeChat entry. */
    private static void weChat(Dialog d) {
        AppHost.<CheckBox>view(d, "cb_register_tip").setChecked(true);
        AppHost.click(d, "tv_weixin");
    }

    /** The auth request WeChat receives from the game. */
    private SendAuth.Req request() {
        Intent sent = shadowOf(app).getNextStartedActivity();
        assertEquals(ConstantsAPI.WXApp.WXAPP_MSG_ENTRY_CLASSNAME, sent.getComponent().getClassName());
        assertEquals("weixin://sendreq?appid=" + APP_ID, sent.getStringExtra(ConstantsAPI.CONTENT));
        // The SDK's constructor reads the request fields back from the intent's extras.
        SendAuth.Req req = new SendAuth.Req(sent.getExtras());
        assertEquals("snsapi_userinfo", req.scope);
        return req;
    }

    /** WeChat's answer to the request. */
    private ActivityController<WxEntryActivity> answer(SendAuth.Req req, int errCode, String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        // state and transaction are copied from the request, so the answer carries the same pair
        // as the request it replies to.
        resp.state = req.state;
        resp.transaction = req.transaction;
        return deliver(resp);
    }

    /** An answer of WeChat's, sent through the OpenSDK's channel to <package>.wxapi.WXEntryActivity. */
    private ActivityController<WxEntryActivity> deliver(BaseResp resp) {
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.bundle = new Bundle();
        resp.toBundle(args.bundle);
        args.bundle.putString(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
        // The wrapper reports WeChat's package name, so the message goes out as if from WeChat;
        // send must return true, and the intent it starts is then taken from Robolectric's
        // started-activity queue.
        assertTrue(MMessageActV2.send(new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return ConstantsAPI.WXApp.WXAPP_PACKAGE_NAME;
            }
        }, args));
        Intent intent = shadowOf(app).getNextStartedActivity();
        // The intent names <package>.wxapi.WXEntryActivity; resolving it yields an alias whose
        // targetActivity is WxEntryActivity.
        assertEquals(WxEntryActivity.class.getName(),
                app.getPackageManager().resolveActivity(intent, 0).activityInfo.targetActivity);
        // Robolectric does not start the activity from the queued intent by itself; buildActivity
        // with setup creates and resumes it with that intent so it handles the answer.
        ActivityController<WxEntryActivity> entry = Robolectric.buildActivity(WxEntryActivity.class, intent).setup();
        AppHost.idle();
        return entry;
    }

    @Test
    public void weChatAnswerLogsInThroughSubmitRoleInfo() throws Exception {
        weChat(start(true, RegisterDialog.class));
        SendAuth.Req req = request();
        // The game sends its own package name as the state.
        assertEquals(app.getPackageName(), req.state);
        ActivityController<WxEntryActivity> entry = answer(req, BaseResp.ErrCode.ERR_OK, "code-001");
        // wx_login creates a fresh account with is_auth 0, and the real-name dialog is expected
        // next.
        RealNameDialog realName = AppHost.waitForDialog(RealNameDialog.class);
        assertTrue(entry.get().isFinishing());
        assertEquals("code-001", PlatformServer.recorded("api/account/wx_login").get(0).get("code"));
        AppHost.type(realName, "et_realname", "张三");
        AppHost.type(realName, "et_card", "110101199001011237");
        AppHost.click(realName, "btn_submit");
        AppHost.waitForScript("loginSuccess(");
        // loginData is read from calls.LoginInfo after loginSuccess; its uid and token must match
        // the server's account and be stored in AccountStorage for the next start.
        JSONObject data = calls.LoginInfo.loginData;
        String uid = data.getString("uid");
        assertEquals(PlatformServer.token(uid), data.getString("token"));
        assertEquals(uid, AccountStorage.get(app, "threeLoginUid", ""));
        assertEquals(data.getString("token"), AccountStorage.get(app, "threeLoginToken", ""));
        // wx_login answers with an ei object holding an openid, which is why wxdata is expected to
        // contain it.
        assertTrue(data.getString("wxdata").contains("openid"));
        assertEquals(data.getString("wxdata"), AccountStorage.get(app, "wxdata", ""));
    }

    @Test
    public void cancelOrDenyInWeChatFailsTheLogin() throws Exception {
        // tv_existing_account switches to the account login dialog, so the WeChat entry is tried
        // from there too.
        AppHost.click(start(true, RegisterDialog.class), "tv_existing_account");
        weChat(AppHost.waitForDialog(LoginDialog.class));
        assertTrue(answer(request(), BaseResp.ErrCode.ERR_USER_CANCEL, null).get().isFinishing());
        AppHost.waitForScript("loginFail(");

        // Earlier scripts are cleared so the second round's loginFail is not met by the first one
        // still in the list.
        Cocos2dxJavascriptJavaBridge.scripts.clear();
        CallNative.login();
        AppHost.click(AppHost.waitForDialog(RegisterDialog.class), "tv_mobile_phone");
        weChat(AppHost.waitForDialog(PhoneLoginDialog.class));
        answer(request(), BaseResp.ErrCode.ERR_AUTH_DENIED, null);
        AppHost.waitForScript("loginFail(");
        assertTrue(PlatformServer.recorded("api/account/wx_login").isEmpty());
        assertNull(AppHost.script("loginSuccess("));
    }

    @Test
    public void aShareAnswerClosesWeChatsCallbackScreen() throws Exception {
        start(true, RegisterDialog.class);
        // A share answer, not an auth one, still finishes the entry activity.
        assertTrue(deliver(new SendMessageToWX.Resp()).get().isFinishing());
    }

    @Test
    public void withoutWeChatTheTipAndNoRequest() throws Exception {
        weChat(start(false, RegisterDialog.class));
        // With no WeChat installed the tap gives this toast, starts nothing and fails the login.
        assertEquals("请先安装微信", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
        AppHost.waitForScript("loginFail(");
    }

    @Test
    public void nextStartLogsInWithTheStoredWeChatToken() throws Exception {
        // A returning WeChat player: an adult account on the server whose uid, token and wxdata
        // are already stored, as weChatAnswerLogsInThroughSubmitRoleInfo leaves them.
        String uid = PlatformServer.addAccount("wxplayer", "", "");
        PlatformServer.markAdult(uid);
        AccountStorage.put(app, "threeLoginUid", uid);
        AccountStorage.put(app, "threeLoginToken", PlatformServer.token(uid));
        AccountStorage.put(app, "wxdata", "{\"openid\":\"wxplayer\"}");
        // No WeChat is needed here: the stored token logs in through the token login dialog, and
        // the stored wxdata comes back in loginData.
        start(false, TokenLoginDialog.class);
        assertTrue(AppHost.waitForScript("loginSuccess(").contains(PlatformServer.token(uid)));
        assertEquals("{\"openid\":\"wxplayer\"}", calls.LoginInfo.loginData.getString("wxdata"));
    }
}
