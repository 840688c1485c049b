/*
 * Drives AppActivity under Robolectric through real-name verification, the play-time limits that
 * follow it, and the event and online reports sent to PlatformServer. Each test sets up accounts
 * on the server first, then launches the activity and logs in, usually through loginUnverified. It
 * then moves the main looper's clock with idleFor, so the 300-second unverified limit and a
 * minor's allow time run out without real waiting. Results are read from three places: the latest
 * dialog, the scripts the engine bridge received, and the requests PlatformServer recorded per
 * path. TestConfig.changes and the bridge's script list are static, so setUp clears the first and
 * some tests clear the second.
 */
package testing;

import android.app.Dialog;
import android.os.Looper;
import android.widget.CheckBox;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Map;

import account.dialog.LoginDialog;
import account.dialog.RegisterDialog;
import app.account.storage.AccountStorage;
import app.dialog.ActionTipDialog;
import app.dialog.variant.LogoutDialog;
import app.realname.RealNameDialog;
import app.realname.RealNameTipDialog;
import app.sdk.SdkImpl;
import calls.CallNative;
import com.lanvadex.means.ResourceHelper;
import com.lanvadex.msdk.api.sdk.BaseSdkController;
import com.zalbetro.floatview.FloatViewService;
import com.zalbetro.floatview.TipDialog;
import server.PlatformServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Real-name verification, the play-time limits and the game's event reports. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.lanvadex.means", shadows = TestConfig.class)
public class RealNameTest {
    /**
     * It has the same 6 + 8 + 4 layout that minorId builds, with a birth date far enough back to
     * pass as an adult.
     */
    private static final String ADULT_ID = "110101199001011234";
    /**
     * The closing brace is left off on purpose, so each caller can append either ",\"type\":...}"
     * or a bare "}" to finish the JSON.
     */
    private static final String ROLE = "{\"serverId\":\"7\",\"serverName\":\"S7\",\"playerId\":\"42\",\"playerName\":\"Hero\","
            + "\"level\":\"3\",\"createTime\":\"1700000000\",\"changeTime\":\"1700000100\"";
    /**
     * JUnit makes a new instance for each test, so this starts null every time. loginUnverified
     * launches only while it is still null.
     */
    private ActivityController<AppActivity> controller;

    @Before
    public void setUp() throws Exception {
        // changes is static and would otherwise carry a previous test's properties, such as
        // "test", into this one.
        TestConfig.changes.clear();
        AppHost.prepare();
        // Tests here start past the consent step; StartTest covers that step itself.
        AppHost.consent();
    }

    @Test
    public void unverifiedLoginIsVerifiedAsAdultAndReported() throws Exception {
        RealNameDialog dialog = loginUnverified();
        // Submitting with both fields empty gives a TipDialog. The real-name dialog stays open.
        AppHost.click(dialog, "btn_submit");
        assertTrue(ShadowDialog.getLatestDialog() instanceof TipDialog);
        assertTrue(AppHost.texts(ShadowDialog.getLatestDialog()).contains("请把信息填写完整"));
        assertTrue(dialog.isShowing());

        // A five-digit number is refused with an ActionTipDialog, and the game gets no
        // loginSuccess.
        submit(dialog, "12345");
        ActionTipDialog tip = AppHost.waitForDialog(ActionTipDialog.class);
        assertTrue(AppHost.texts(tip).contains("身份证号码错误"));
        assertTrue(dialog.isShowing());
        assertNull(AppHost.script("loginSuccess("));

        submit(dialog, ADULT_ID);
        AppHost.waitForScript("loginSuccess(");
        assertFalse(dialog.isShowing());
        // Verified: the session timer no longer ends the game.
        idleFor(300);
        assertFalse(ShadowDialog.getLatestDialog() instanceof LogoutDialog);
    }

    @Test
    public void verifiedAdultPlaysOnPastThePlayTimeLimit() throws Exception {
        // The server keeps the encrypted password, while AccountStorage keeps the plain one. The
        // login then runs from the saved account, with no dialog.
        PlatformServer.markAdult(PlatformServer.addAccount("player01", ResourceHelper.encrypt("secret1"), ""));
        controller = AppHost.launch();
        AccountStorage.saveAccount(controller.get(), "player01", "secret1", false);
        CallNative.login();
        AppHost.waitForScript("loginSuccess(");
        // This is one second past the unverified limit.
        idleFor(301);
        assertFalse(ShadowDialog.getLatestDialog() instanceof LogoutDialog);
        assertFalse(controller.get().isFinishing());
    }

    @Test
    public void verifiedMinorPlaysPastTheUnverifiedLimitUntilItsAllowTimeRunsOut() throws Exception {
        // The minor gets 600 seconds. At 599 there is neither dialog, and the 600th second brings
        // the RealNameTipDialog rather than a LogoutDialog.
        PlatformServer.markMinor(PlatformServer.addAccount("player01", ResourceHelper.encrypt("secret1"), ""), 600);
        controller = AppHost.launch();
        AccountStorage.saveAccount(controller.get(), "player01", "secret1", false);
        CallNative.login();
        AppHost.waitForScript("loginSuccess(");
        idleFor(599);
        assertFalse(ShadowDialog.getLatestDialog() instanceof LogoutDialog);
        assertFalse(ShadowDialog.getLatestDialog() instanceof RealNameTipDialog);
        idleFor(1);
        assertTrue(ShadowDialog.getLatestDialog() instanceof RealNameTipDialog);
    }

    @Test
    public void minorLogsInAndIsBlockedWhenAllowTimeRunsOut() throws Exception {
        final RealNameDialog dialog = loginUnverified();
        submit(dialog, minorId());
        AppHost.waitForScript("loginSuccess(");
        assertFalse(dialog.isShowing());
        // An isLoginResult of 1 records that the login went through, even though a limit applies.
        assertEquals(1, CallNative.isLoginResult);
        // A minor verified in the dialog gets 3600 seconds here. The boundary is checked one
        // second either side.
        idleFor(3599);
        assertFalse(ShadowDialog.getLatestDialog() instanceof RealNameTipDialog);
        idleFor(1);
        assertTrue(ShadowDialog.getLatestDialog() instanceof RealNameTipDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void verifiedMinorLoggingInAgainGetsTheLoginAndOneCountdown() throws Exception {
        submit(loginUnverified(), minorId());
        AppHost.waitForScript("loginSuccess(");
        // The list is cleared so the next waitForScript can only match the second login.
        Cocos2dxJavascriptJavaBridge.scripts.clear();
        // A switch of account, back to the same one, verified now.
        SdkImpl.getInstance().switchAccount(controller.get());
        LoginDialog login = AppHost.waitForDialog(LoginDialog.class);
        AppHost.<CheckBox>view(login, "cb_register_tip").setChecked(true);
        AppHost.click(login, "btn_login");
        AppHost.waitForScript("loginSuccess(");
        // The tip comes at the same 3600-second mark as after a single login.
        idleFor(3599);
        assertFalse(ShadowDialog.getLatestDialog() instanceof RealNameTipDialog);
        idleFor(1);
        assertTrue(ShadowDialog.getLatestDialog() instanceof RealNameTipDialog);
    }

    @Test
    public void minorWithNoTimeLeftIsBlockedAtOnce() throws Exception {
        // With no minor hours left, the tip replaces the login, and loginSuccess never reaches the
        // game.
        PlatformServer.closeMinorHours();
        submit(loginUnverified(), minorId());
        assertTrue(AppHost.waitForDialog(RealNameTipDialog.class).isShowing());
        assertNull(AppHost.script("loginSuccess("));
    }

    @Test
    public void expiredPlayTimeWithholdsTheMultiPlatformLogin() throws Exception {
        PlatformServer.closeMinorHours();
        AppHost.launch();
        // Sub-channel "2" selects the multi-platform login path. That path asks
        // api/realname/status with a token before it answers the game.
        BaseSdkController.config.setSubChannelId("2");
        CallNative.login();
        AppHost.waitUntil(() -> !PlatformServer.recorded("api/realname/status").isEmpty());
        assertFalse(last("api/realname/status").get("token").isEmpty());
        // The sleep and idle let any late callback land before the test checks that neither script
        // arrived.
        Thread.sleep(500);
        AppHost.idle();
        assertNull(AppHost.script("loginSuccess("));
        assertNull(AppHost.script("loginFail("));
    }

    @Test
    public void usedUpPlayTimeOpensTheExitDialogWhichEndsTheGame() throws Exception {
        loginUnverified();
        // This is one second short of the 300-second unverified limit.
        idleFor(299);
        assertFalse(ShadowDialog.getLatestDialog() instanceof LogoutDialog);
        idleFor(1);
        LogoutDialog exit = AppHost.waitForDialog(LogoutDialog.class);
        assertTrue(AppHost.texts(exit).contains("防沉迷提示"));
        // Confirming does four things: it finishes the activity, empties the token, stops
        // FloatViewService, and reports online state "0".
        AppHost.click(exit, "action_one_dailog_action_btn_confirm");
        assertTrue(controller.get().isFinishing());
        assertEquals("", app.account.manage.LoginInfo.token);
        assertEquals(FloatViewService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
        AppHost.waitUntil(() -> "0".equals(last("api/online").get("state")));
    }

    @Test
    public void eventReportsCarryTheRoleAfterALogin() throws Exception {
        controller = AppHost.launch();
        // This loginServer report is sent before any login.
        CallNative.loginReport(ROLE + ",\"type\":\"loginServer\"}");
        submit(loginUnverified(), ADULT_ID);
        AppHost.waitForScript("loginSuccess(");
        // A report with no type goes through the same call.
        CallNative.loginReport(ROLE + "}");
        String[][] events = {{"loginServer", "server"}, {"createRoleInfo", "role"}, {"postRoleLevel", "role_level"},
                {"loginServerBefore", "entry_before"}, {"enterGameView", "game_view"}};
        for (final String[] e : events) {
            CallNative.loginReport(ROLE + ",\"type\":\"" + e[0] + "\"}");
            AppHost.waitUntil(() -> PlatformServer.recorded("api/stats/" + e[1]).size() == 1);
            Map<String, String> sent = last("api/stats/" + e[1]);
            // playerId, playerName and level go out as roleid, rolename and roleLevel.
            assertEquals("7|S7|42|Hero|3", sent.get("serverId") + "|" + sent.get("serverName") + "|" + sent.get("roleid")
                    + "|" + sent.get("rolename") + "|" + sent.get("roleLevel"));
        }
        AppHost.waitUntil(() -> "1".equals(last("api/online").get("state")));
        for (String[] e : events) {
            // The count is exactly one for each path after the loop. That rules out a second
            // record from the reports sent earlier.
            assertEquals(e[1], 1, PlatformServer.recorded("api/stats/" + e[1]).size());
        }
        // Stopping the activity sends online state "0".
        controller.pause().stop();
        AppHost.waitUntil(() -> "0".equals(last("api/online").get("state")));
    }

    @Test
    public void testModeChecksEveryEvent() throws Exception {
        // The "test" property set to "1" turns on the check of each event's fields.
        TestConfig.changes.setProperty("test", "1");
        submit(loginUnverified(), ADULT_ID);
        AppHost.waitForScript("loginSuccess(");
        CallNative.loginReport(ROLE + ",\"type\":\"createRoleInfo\"}");
        AppHost.waitUntil(() -> PlatformServer.recorded("api/stats/role").size() == 1);
        IllegalArgumentException refused = assertThrows(IllegalArgumentException.class, () -> {
            // The 10-digit createTime becomes 13 digits. The refusal surfaces as an
            // IllegalArgumentException naming roleCTime, with idle letting any queued check run
            // inside the lambda.
            CallNative.loginReport(ROLE.replace("\"1700000000\"", "\"1700000000000\"") + ",\"type\":\"createRoleInfo\"}");
            AppHost.idle();
        });
        assertTrue(refused.getMessage(), refused.getMessage().contains("roleCTime"));
    }

    /** Launches (unless launched) and logs in with a stored account that has not passed real-name. */
    private RealNameDialog loginUnverified() throws Exception {
        // The empty third argument adds the account without real-name. markAdult and markMinor are
        // what set that status elsewhere.
        PlatformServer.addAccount("player01", ResourceHelper.encrypt("secret1"), "");
        if (controller == null) {
            controller = AppHost.launch();
        }
        CallNative.login();
        // With no saved account the login opens on RegisterDialog, so the test moves on to the
        // existing-account login.
        AppHost.click(AppHost.waitForDialog(RegisterDialog.class), "tv_existing_account");
        LoginDialog login = AppHost.waitForDialog(LoginDialog.class);
        AppHost.type(login, "et_user", "player01");
        AppHost.type(login, "et_password", "secret1");
        AppHost.click(login, "cb_register_tip");
        AppHost.click(login, "btn_login");
        return AppHost.waitForDialog(RealNameDialog.class);
    }

    /**
     * The name is fixed, so only the ID number changes the outcome.
     */
    private static void submit(Dialog dialog, String id) {
        AppHost.type(dialog, "et_realname", "张三");
        AppHost.type(dialog, "et_card", id);
        AppHost.click(dialog, "btn_submit");
    }

    /**
     * The result is 18 characters: prefix 110101, a birth date ten years before today written as
     * yyyyMMdd, and suffix 1234.
     */
    private static String minorId() {
        return "110101" + LocalDate.now().minusYears(10).format(DateTimeFormatter.BASIC_ISO_DATE) + "1234";
    }

    private static void idleFor(int seconds) {
        // The looper's clock is moved and due tasks run, so timers fire at exact seconds without
        // real time passing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static Map<String, String> last(String path) {
        List<Map<String, String>> list = PlatformServer.recorded(path);
        // This fails with the path as its message when nothing was recorded, so the get below
        // never sees an empty list.
        assertFalse(path, list.isEmpty());
        return list.get(list.size() - 1);
    }
}
