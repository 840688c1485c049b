/*
 * Drives the SDK's login dialogs from a fresh launch. host resets the statics and gives consent;
 * start launches AppActivity, calls initSdk and login, and waits for the first dialog, which is
 * the register form with no saved account and the auto-login dialog with one. Outcomes are read
 * from the bridge's scripts, calls.LoginInfo.loginData, AccountStorage and the newest dialog's
 * texts, while PlatformServer holds the accounts and issues tokens and SMS codes.
 */
package testing;

import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.widget.CheckBox;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import account.dialog.AutoLoginDialog;
import account.dialog.LoginDialog;
import account.dialog.PhoneLoginDialog;
import account.dialog.RegisterDialog;
import account.dialog.RegisterSucceedDialog;
import app.account.storage.AccountStorage;
import app.realname.RealNameDialog;
import calls.CallNative;
import com.lanvadex.means.ResourceHelper;
import server.PlatformServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.AppHost.shown;
import static testing.AppHost.text;

/** Register, account login, auto-login and phone login, from AppActivity and CallNative.login(). */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Test
    public void registerShowsTheAccountThenRealNameThenReportsTheLogin() throws Exception {
        host();
        RegisterDialog d = start(RegisterDialog.class);
        // The first suggestion must come from PlatformServer; the refresh then has to produce a
        // different one, which becomes the registered account.
        String first = suggestion(d, "");
        AppHost.click(d, "iv_refresh_user");
        String account = suggestion(d, first);
        AppHost.<CheckBox>view(d, "cb_register_tip").setChecked(true);
        AppHost.click(d, "btn_easy_register");
        RegisterSucceedDialog done = shown(RegisterSucceedDialog.class);
        assertEquals(account, text(done, "tv_register_succeed_user"));
        AppHost.click(done, "btn_register_succeed_enter_game");
        RealNameDialog realName = shown(RealNameDialog.class);
        // Registration alone does not report the login: the game gets loginSuccess only after the
        // real-name form is submitted.
        assertNull(AppHost.script("loginSuccess"));
        AppHost.type(realName, "et_realname", "张三");
        AppHost.type(realName, "et_card", "110101199001011237");
        AppHost.click(realName, "btn_submit");
        assertTrue(AppHost.waitForScript("loginSuccess").contains("\"name\":\"" + account + "\""));
    }

    @Test
    public void registerRefusesAnEmptyFieldNoConsentAndATakenAccount() throws Exception {
        host();
        PlatformServer.addAccount("taken01", ResourceHelper.encrypt("secret1"), "");
        RegisterDialog d = start(RegisterDialog.class);
        suggestion(d, "");
        // Clearing the suggested name triggers the empty-account tip before the consent box is
        // checked.
        AppHost.type(d, "et_user", "");
        AppHost.click(d, "btn_easy_register");
        assertTrue(tip().contains("账户不能为空"));
        AppHost.type(d, "et_user", "taken01");
        AppHost.click(d, "btn_easy_register");
        // A filled name without the agreement box ticked stops at the consent tip.
        assertTrue(tip().contains("请先阅读用户及隐私协议"));
        AppHost.<CheckBox>view(d, "cb_register_tip").setChecked(true);
        AppHost.click(d, "btn_easy_register");
        // With consent given, the taken name reaches PlatformServer, whose refusal is reported to
        // the game as loginFail and shown as a tip over the form, which stays open.
        AppHost.waitForScript("loginFail");
        assertTrue(tip().contains("账号已存在"));
        assertTrue(d.isShowing());
    }

    @Test
    public void accountLoginReportsUidAndTokenAndLoginSendsThemAgain() throws Exception {
        host();
        String uid = adult("player01", "");
        LoginDialog d = loginDialog();
        AppHost.type(d, "et_user", "player01");
        AppHost.type(d, "et_password", "secret1");
        AppHost.<CheckBox>view(d, "cb_register_tip").setChecked(true);
        AppHost.click(d, "btn_login");
        String script = AppHost.waitForScript("loginSuccess");
        JSONObject data = calls.LoginInfo.loginData;
        assertEquals(uid, data.getString("uid"));
        // The uid and token reported to the game match what PlatformServer issued for the account,
        // and isLoginResult is set to 1.
        assertEquals(PlatformServer.token(uid), data.getString("token"));
        assertEquals(1, CallNative.isLoginResult);
        assertFalse(d.isShowing());
        // Clearing the received scripts makes the next wait find only what the second login call
        // sends, which must equal the first success script.
        Cocos2dxJavascriptJavaBridge.scripts.clear();
        CallNative.login();
        assertEquals(script, AppHost.waitForScript("loginSuccess"));
    }

    @Test
    public void accountLoginTipsAndTheServersRefusal() throws Exception {
        host();
        adult("player01", "");
        LoginDialog d = loginDialog();
        // Each press shows the tip for the first problem left: empty account, empty password,
        // missing consent, then PlatformServer's wrong-password answer.
        AppHost.click(d, "btn_login");
        assertTrue(tip().contains("账号不能为空"));
        AppHost.type(d, "et_user", "player01");
        AppHost.click(d, "btn_login");
        assertTrue(tip().contains("密码不能为空"));
        AppHost.type(d, "et_password", "wrong99");
        AppHost.click(d, "btn_login");
        assertTrue(tip().contains("请先阅读用户及隐私协议"));
        AppHost.<CheckBox>view(d, "cb_register_tip").setChecked(true);
        AppHost.click(d, "btn_login");
        // The refusal comes back asynchronously, so this waits rather than reading the tip once.
        AppHost.waitUntil(() -> tip().contains("账号或密码错误"));
        assertTrue(d.isShowing());
        assertNull(AppHost.script("loginSuccess"));
    }

    @Test
    public void autoLoginLogsInWithTheSavedAccount() throws Exception {
        host();
        String uid = adult("player01", "");
        AccountStorage.saveAccount(app(), "player01", "secret1", false);
        // Counted before the dialog opens, so the later wait checks that the countdown thread the
        // dialog starts has ended by the time the count drops back.
        int countdowns = AppHost.countdownThreads();
        AutoLoginDialog d = start(AutoLoginDialog.class);
        assertTrue(AppHost.texts(d).contains("亲爱的player01，登录中"));
        AppHost.waitForScript("loginSuccess");
        assertEquals(uid, calls.LoginInfo.loginData.getString("uid"));
        // the dialog's countdown ends with it
        AppHost.waitUntil(() -> AppHost.countdownThreads() <= countdowns);
    }

    @Test
    public void autoLoginRefusedClearsTheSavedPasswordAndOpensLoginDialog() throws Exception {
        host();
        adult("player01", "");
        // The saved password differs from PlatformServer's secret1, so the automatic login is
        // refused.
        AccountStorage.saveAccount(app(), "player01", "changed1", false);
        start(AutoLoginDialog.class);
        LoginDialog d = shown(LoginDialog.class);
        // The refusal wipes the stored password, opens the account form prefilled with the name
        // only, and sends no success script.
        assertEquals("", AccountStorage.loadAccounts(app()).get(0).getPassword());
        assertEquals("player01", text(d, "et_user"));
        assertEquals("", text(d, "et_password"));
        assertNull(AppHost.script("loginSuccess"));
    }

    @Test
    public void phoneLoginCountsDownRefusesAWrongCodeAndStoresThePhoneAccount() throws Exception {
        host();
        String phone = "13800138000";
        String uid = adult("phone01", phone);
        // The register form's phone link opens the phone-login dialog.
        AppHost.click(start(RegisterDialog.class), "tv_mobile_phone");
        PhoneLoginDialog d = shown(PhoneLoginDialog.class);
        AppHost.type(d, "et_phone_number", phone);
        // The next SMS request gets a bare status reply, which the dialog reports as a failure;
        // the second tap starts the countdown.
        PlatformServer.answerNext("api/account/sms", "{\"status\":true}", 0);
        AppHost.click(d, "tv_verification_code");
        AppHost.waitUntil(() -> tip().contains("获取验证码失败"));
        AppHost.click(d, "tv_verification_code");
        AppHost.waitUntil(() -> text(d, "tv_verification_code").equals("重新发送(60)秒"));
        // One second on the main looper's clock takes the countdown from 60 to 59 while the button
        // stays disabled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("重新发送(59)秒", text(d, "tv_verification_code"));
        assertFalse(AppHost.view(d, "tv_verification_code").isEnabled());
        String code = PlatformServer.smsCode(phone, "phone_login");
        AppHost.<CheckBox>view(d, "cb_register_tip").setChecked(true);
        // Whichever of 000000 and 111111 is not the issued code, so this submit is always refused.
        AppHost.type(d, "et_verification_code", code.equals("000000") ? "111111" : "000000");
        AppHost.click(d, "btn_submit");
        AppHost.waitUntil(() -> tip().contains("验证码错误"));
        assertTrue(d.isShowing());
        AppHost.type(d, "et_verification_code", code);
        AppHost.click(d, "btn_submit");
        AppHost.waitForScript("loginSuccess");
        assertEquals(uid, calls.LoginInfo.loginData.getString("uid"));
        // A successful phone login stores the phone number under phoneAccount and the uid under
        // threeLoginUid; the empty string is the default when a key is absent.
        assertEquals(phone, AccountStorage.get(app(), "phoneAccount", ""));
        assertEquals(uid, AccountStorage.get(app(), "threeLoginUid", ""));
    }

    private static void host() throws Exception {
        AppHost.prepare();
        AppHost.consent();
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** An account that passed real-name checks as an adult, password "secret1"; its uid. */
    private static String adult(String account, String phone) throws Exception {
        // PlatformServer is given the encrypted password; markAdult takes the uid that addAccount
        // returns.
        String uid = PlatformServer.addAccount(account, ResourceHelper.encrypt("secret1"), phone);
        PlatformServer.markAdult(uid);
        return uid;
    }

    /** The game starts with consent given, calls initSdk and login; the first login dialog opens. */
    private static <T extends Dialog> T start(Class<T> first) throws Exception {
        // launch runs the activity through setup and idles the looper before the SDK calls.
        AppHost.launch();
        CallNative.initSdk();
        CallNative.login();
        return shown(first);
    }

    private static LoginDialog loginDialog() throws Exception {
        // The register form's existing-account link switches to the password form.
        AppHost.click(start(RegisterDialog.class), "tv_existing_account");
        return shown(LoginDialog.class);
    }

    /** Waits for the server's one-key account (local ones start with "my") other than the previous one. */
    private static String suggestion(final RegisterDialog d, final String previous) throws Exception {
        // An empty previous accepts any server name; passing the first suggestion makes the wait
        // hold until the refresh has replaced it.
        AppHost.waitUntil(() -> text(d, "et_user").startsWith("g") && !text(d, "et_user").equals(previous));
        return text(d, "et_user");
    }


    /** The texts of the newest dialog: the tip shown over a form. */
    private static String tip() {
        // String.valueOf renders the list as "[a, b]", so callers test with contains against any
        // one of the texts.
        return String.valueOf(AppHost.texts(ShadowDialog.getLatestDialog()));
    }
}
