/*
 * Robolectric tests that drive the account flows end to end against PlatformServer. Each test
 * prepares the app through AppHost, seeds the server and AccountStorage, then launches AppActivity
 * and acts through CallNative and the dialogs. It then checks the dialogs shown, the scripts
 * passed to the game, the requests the server recorded and the stored login state.
 * startWithStoredLogin sets up a next start with a stored token, forgotten opens the
 * forgotten-password form, and verified carries that form through to a filled reset dialog.
 */
package testing;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;

import org.cocos2dx.javascript.AppActivity;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import account.dialog.TokenLoginDialog;
import account.dialog.ForgetPasswordDialog;
import account.dialog.LoginDialog;
import account.dialog.ResetPasswordDialog;
import app.account.manage.LoginInfo;
import app.account.storage.AccountStorage;
import app.dialog.ActionTipDialog;
import app.dialog.variant.SingleButtonDialog;
import app.dialog.variant.UpdateDialog;
import app.realname.RealNameDialog;
import app.sdk.SdkImpl;
import calls.CallNative;
import com.lanvadex.means.ResourceHelper;
import com.lanvadex.msdk.api.sdk.BaseSdkController;
import pay.dialog.PayBaseDialog;
import server.PlatformServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Forgotten password, token login, switch and logout, verify answers, multi-platform login. */
@RunWith(RobolectricTestRunner.class)
public class AccountFlowTest {
    /**
     * The Robolectric application, which AccountStorage reads and writes in every test.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private String uid;
    private LoginDialog login;

    /** A next start: the uid and token an earlier phone login stored, of an adult's account; the token login answered after delay ms. */
    private ActivityController<AppActivity> startWithStoredLogin(boolean validToken, long delay) throws Exception {
        AppHost.prepare();
        AppHost.consent();
        // The account is created on the server first, so that uid and its token are known before
        // storage is seeded.
        uid = PlatformServer.addAccount("13800000002", "", "13800000002");
        PlatformServer.markAdult(uid);
        // The reply is queued before launch, so the first token login is the one held back by
        // delay.
        PlatformServer.answerNext("api/account/token_login", null, delay);
        AccountStorage.put(app, "threeLoginUid", uid);
        // With validToken false the stored token is one the server never issued, which the
        // refused-token test depends on.
        AccountStorage.put(app, "threeLoginToken", validToken ? PlatformServer.token(uid) : "stale");
        AccountStorage.put(app, "phoneAccount", "13800000002");
        ActivityController<AppActivity> controller = AppHost.launch();
        CallNative.initSdk();
        // With a uid and token stored, login goes to the token dialog and not to the login form.
        CallNative.login();
        return controller;
    }

    /** player01, with a phone, forgot the password: the login dialog's link opens the form. */
    private ForgetPasswordDialog forgotten() throws Exception {
        AppHost.prepare();
        AppHost.consent();
        // The server keeps the MD5 from encrypt, the same form the client sends when logging in.
        uid = PlatformServer.addAccount("player01", ResourceHelper.encrypt("oldpass1"), "13800000001");
        AccountStorage.saveAccount(app, "player01", "", false);
        // Auto login is off, so login shows the form for the saved account and does not log in at
        // once.
        AccountStorage.put(app, "autoLoginFlag", false);
        AppHost.launch();
        CallNative.login();
        login = AppHost.waitForDialog(LoginDialog.class);
        AppHost.click(login, "tv_forgot_password");
        return AppHost.waitForDialog(ForgetPasswordDialog.class);
    }

    /** The form filled with the code the phone got: the reset dialog it opens, the new password typed. */
    private static ResetPasswordDialog verified(ForgetPasswordDialog forget) throws Exception {
        AppHost.type(forget, "et_forget_password_user", "player01");
        AppHost.type(forget, "et_forget_password_phone_number", "13800000001");
        AppHost.click(forget, "tv_forget_password_verification_code");
        // The countdown text appears only after the code request succeeded, so waiting for it
        // means the server has sent the code.
        AppHost.waitUntil(() -> AppHost.texts(forget).contains("重新发送(60)秒"));
        // The code is read back from the server, as the phone would receive it.
        AppHost.type(forget, "et_forget_password_verification_code", PlatformServer.smsCode("13800000001", "forget_password"));
        AppHost.click(forget, "btn_submit");
        ResetPasswordDialog reset = AppHost.waitForDialog(ResetPasswordDialog.class);
        AppHost.type(reset, "et_new_password", "newpass1");
        AppHost.type(reset, "et_new_password_confirm", "newpass1");
        return reset;
    }

    @Test
    public void forgottenPasswordSetsANewOneAndLogsInWithIt() throws Exception {
        ForgetPasswordDialog forget = forgotten();
        // A short number or an empty field: a tip, and neither a code nor a reset is asked for.
        AppHost.type(forget, "et_forget_password_phone_number", "1380000");
        AppHost.click(forget, "tv_forget_password_verification_code");
        assertTrue(AppHost.texts(ShadowDialog.getLatestDialog()).contains("请填写正确的手机号码"));
        AppHost.click(forget, "btn_submit");
        assertTrue(AppHost.texts(ShadowDialog.getLatestDialog()).contains("请把数据填写完整"));
        // The pause and idle give any stray request time to reach the server before its records
        // are checked to be empty.
        Thread.sleep(300);
        AppHost.idle();
        assertTrue(PlatformServer.recorded("api/account/sms").isEmpty());
        assertTrue(PlatformServer.recorded("api/account/forget_verify").isEmpty());
        // An unreadable answer to the code request: a tip.
        AppHost.type(forget, "et_forget_password_phone_number", "13800000001");
        // A reply with status but no info cannot be read by ForgetPasswordHandler, which then
        // shows its fetch failure tip.
        PlatformServer.answerNext("api/account/sms", "{\"status\":true}", 0);
        AppHost.click(forget, "tv_forget_password_verification_code");
        AppHost.waitUntil(() -> AppHost.texts(ShadowDialog.getLatestDialog()).contains("获取验证码失败"));

        // Submitting the filled reset dialog sets the new password and logs in with it.
        AppHost.click(verified(forget), "btn_submit");
        // The reset login's bundle carries no is_auth, so the real-name step follows the login.
        AppHost.waitForDialog(RealNameDialog.class);
        assertEquals(uid, LoginInfo.uid);
        List<Map<String, String>> logins = PlatformServer.recorded("api/account/login");
        // The last login request carries the MD5 of the new password, not the plain text.
        assertEquals(ResourceHelper.encrypt("newpass1"), logins.get(logins.size() - 1).get("password"));

        // The old password is refused now.
        AppHost.type(login, "et_password", "oldpass1");
        AppHost.click(login, "cb_register_tip");
        AppHost.click(login, "btn_login");
        // The old password now only brings the wrong-password tip.
        assertTrue(AppHost.texts(AppHost.waitForDialog(ActionTipDialog.class)).contains("账号或密码错误"));
    }

    @Test
    public void aBrokenAnswerToTheResetLoginFailsTheLogin() throws Exception {
        ResetPasswordDialog reset = verified(forgotten());
        // A login reply whose info has no account fields cannot be used, so the game gets
        // loginFail and isLoginResult stays -1.
        PlatformServer.answerNext("api/account/login", "{\"status\":true,\"info\":{}}", 0);
        AppHost.click(reset, "btn_submit");
        AppHost.waitForScript("loginFail(");
        assertEquals(-1, CallNative.isLoginResult);
    }

    @Test
    public void storedTokenLogsInOnTheNextStart() throws Exception {
        startWithStoredLogin(true, 0);
        TokenLoginDialog dialog = AppHost.waitForDialog(TokenLoginDialog.class);
        // The dialog greets the user by the phone account stored earlier.
        assertTrue(AppHost.texts(dialog).contains("亲爱的13800000002，登录中"));
        String script = AppHost.waitForScript("loginSuccess(");
        assertTrue(script.contains(uid) && script.contains(PlatformServer.token(uid)));
        assertEquals(1, CallNative.isLoginResult);
    }

    @Test
    public void aTokenLoginAnsweredAfterItsCountdownStillReachesTheGame() throws Exception {
        // The count taken before the start means the final check only looks at countdown threads
        // this test added.
        int countdowns = AppHost.countdownThreads();
        // A 4000 ms delay lets the dialog close before the reply arrives, and the login must still
        // reach the game.
        startWithStoredLogin(true, 4000);
        TokenLoginDialog dialog = AppHost.waitForDialog(TokenLoginDialog.class);
        AppHost.waitUntil(() -> !dialog.isShowing());
        assertTrue(AppHost.waitForScript("loginSuccess(").contains(PlatformServer.token(uid)));
        // the dialog's countdown ended with it
        AppHost.waitUntil(() -> AppHost.countdownThreads() <= countdowns);
    }

    @Test
    public void refusedTokenClearsTheStoredLogin() throws Exception {
        startWithStoredLogin(false, 0);
        AppHost.waitForScript("loginFail(");
        // Each key reads as an empty string and not as the default x, so the refusal leaves empty
        // values in storage.
        assertEquals("", AccountStorage.get(app, "threeLoginUid", "x"));
        assertEquals("", AccountStorage.get(app, "threeLoginToken", "x"));
        assertEquals("", AccountStorage.get(app, "phoneAccount", "x"));
    }

    @Test
    public void switchAccountOpensTheLoginInMode2() throws Exception {
        ActivityController<AppActivity> controller = startWithStoredLogin(true, 0);
        String other = PlatformServer.addAccount("player03", ResourceHelper.encrypt("pass0003"), "");
        PlatformServer.markAdult(other);
        // A saved password for player03 lets the switch form log in with one click.
        AccountStorage.saveAccount(app, "player03", "pass0003", false);
        AppHost.waitForScript("loginSuccess(");

        // switchAccount must clear the token both in memory and in storage before the login form
        // shows.
        SdkImpl.getInstance().switchAccount(controller.get());
        assertEquals("", LoginInfo.token);
        assertEquals("", AccountStorage.get(app, "threeLoginToken", "x"));
        LoginDialog login = AppHost.waitForDialog(LoginDialog.class);
        // mode is a static field read by reflection, and 2 is the value the switch login sets.
        Field mode = PayBaseDialog.class.getDeclaredField("mode");
        mode.setAccessible(true);
        assertEquals(2, mode.getInt(null));
        AppHost.click(login, "cb_register_tip");
        AppHost.click(login, "btn_login");
        // A script carrying the other uid shows the switch logged into player03 and not into the
        // stored account.
        AppHost.waitForScript("\"uid\":\"" + other + "\"");
        assertEquals(PlatformServer.token(other), LoginInfo.token);
    }

    @Test
    public void logoutClearsTheSessionAndRestartsTheGame() throws Exception {
        ActivityController<AppActivity> controller = startWithStoredLogin(true, 0);
        AppHost.waitForScript("loginSuccess(");
        SdkImpl.getInstance().logout(controller.get());
        assertEquals("", LoginInfo.token);
        assertEquals("", LoginInfo.uid);
        assertEquals("", AccountStorage.get(app, "threeLoginUid", "x"));
        // notifyLogout's restartGame reaches the game as this script.
        AppHost.waitForScript("cc.game.restart()");
    }

    @Test
    public void updateAskedByVerifyOpensUpdateDialog() throws Exception {
        AppHost.prepare();
        AppHost.consent();
        // The verify reply asks for an update; the dialog shows its message with enter turned into
        // a line break.
        PlatformServer.refuseVerify("1", "发现新版本enter请更新", "https://example.com/game.apk");
        AppHost.launch();
        CallNative.login();
        UpdateDialog update = AppHost.waitForDialog(UpdateDialog.class);
        assertTrue(AppHost.texts(update).contains("发现新版本\n请更新"));
        // The update button starts a VIEW intent for the download address the verify reply gave.
        AppHost.click(update, "button2");
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://example.com/game.apk", intent.getDataString());
    }

    @Test
    public void unreachableServerShowsNetworkErrorThatReportsCode2() throws Exception {
        AppHost.prepare();
        AppHost.consent();
        // With the server stopped, every request fails, the notice's first.
        PlatformServer.stop();
        AppHost.launch();
        // The notice's own network dialog (its button ends the process) comes first.
        final Dialog noticeError = AppHost.waitForDialog(SingleButtonDialog.class);
        CallNative.login();
        // Waits until a dialog other than the notice's is showing, which is the login's network
        // error.
        AppHost.waitUntil(() -> ShadowDialog.getLatestDialog() != noticeError && ShadowDialog.getLatestDialog().isShowing());
        Dialog error = ShadowDialog.getLatestDialog();
        assertTrue(AppHost.texts(error).contains("网络连接错误"));
        // Its button makes the login fail, so the game gets loginFail and isLoginResult stays -1.
        AppHost.click(error, "button1");
        AppHost.waitForScript("loginFail(");
        assertEquals(-1, CallNative.isLoginResult);
    }

    @Test
    public void multiPlatformLoginGoesThroughPlatformLogin() throws Exception {
        AppHost.prepare();
        AppHost.consent();
        AppHost.launch();
        // Sub-channel 2 makes login go through platform_login.
        BaseSdkController.config.setSubChannelId("2");
        // An answer without its puid fails the login; the next login goes through.
        PlatformServer.answerNext("api/account/platform_login", "{\"status\":true,\"info\":{\"uid\":\"1\",\"token\":\"t1\"}}", 0);
        // This first login gets the queued reply that lacks a puid.
        CallNative.login();
        AppHost.waitForScript("loginFail(");
        CallNative.login();
        AppHost.waitForScript("loginSuccess(");
        // Two requests: the one refused for its missing puid, then the one that succeeded.
        assertEquals(2, PlatformServer.recorded("api/account/platform_login").size());
        // calls.LoginInfo, filled by AppActivity.onLoginResult, is not the imported
        // app.account.manage.LoginInfo; the token must match in both.
        JSONObject data = calls.LoginInfo.loginData;
        assertEquals(PlatformServer.token(data.getString("uid")), data.getString("token"));
        assertTrue(data.getString("puid").length() > 0);
        assertEquals(data.getString("token"), LoginInfo.token);
    }
}
