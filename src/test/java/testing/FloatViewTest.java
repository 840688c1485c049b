/*
 * Logs a saved adult account in through the SDK's own calls, then drives the float ball that login
 * adds to the window manager: its visibility across pause and resume, the menu a tap opens, the
 * account centre's pages, the notice and customer-service pages, and a drag. Each test must call
 * login first, because login sets the activity controller that ball reads to find the window
 * manager. Replies come from PlatformServer, so pages are checked with waitUntil loops, and
 * answerNext overrides one reply where a test needs a failure or a longer list.
 */
package testing;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import org.cocos2dx.javascript.AppActivity;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;

import app.account.manage.AccountRecord;
import app.account.manage.LoginInfo;
import app.account.storage.AccountStorage;
import app.sdk.DialogManager;
import calls.CallNative;
import com.lanvadex.means.ResourceHelper;
import com.zalbetro.floatview.AccountDialog;
import com.zalbetro.floatview.AccountUpdateDialog;
import com.zalbetro.floatview.BindPhoneDialog;
import com.zalbetro.floatview.ChangePasswordDialog;
import com.zalbetro.floatview.CustomerServiceDialog;
import com.zalbetro.floatview.FloatView;
import com.zalbetro.floatview.FloatViewDialog;
import com.zalbetro.floatview.NoticeDialog;
import com.zalbetro.floatview.TipDialog;
import server.PlatformServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The float ball, its menu and the pages it opens, for a verified adult logged in with a saved account. */
@RunWith(RobolectricTestRunner.class)
public class FloatViewTest {

    /**
     * Set by login and read by ball and the lifecycle steps; it stays null until login has run.
     */
    private ActivityController<AppActivity> app;

    /** player01 (an adult, phone as given) logged in before: the SDK logs in again with the saved account. */
    private void login(String phone) throws Exception {
        // Runs before the launch, so the activity starts against freshly reset statics and a
        // running PlatformServer.
        AppHost.prepare();
        AppHost.consent();
        // A static flag that prepare does not reset; it is set false so each login starts from the
        // same state.
        DialogManager.showing = false;
        // Marked adult so the login ends in loginSuccess rather than stopping at a real-name form.
        PlatformServer.markAdult(PlatformServer.addAccount("player01", ResourceHelper.encrypt("secret1"), phone));
        app = AppHost.launch();
        // Saved after launch because storage needs the activity as context, and before login so
        // the SDK finds a saved account and logs in with it instead of showing the register form.
        AccountStorage.saveAccount(app.get(), "player01", "secret1", false);
        CallNative.initSdk();
        CallNative.login();
        AppHost.waitForScript("loginSuccess(");
    }

    /**
     * Scans every view the shadowed window manager holds and keeps the last FloatView found, so
     * the newest wins if several were added; returns null when there is none.
     */
    private FloatView ball() {
        FloatView ball = null;
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(app.get().getSystemService(Context.WINDOW_SERVICE))).getViews()) {
            ball = v instanceof FloatView ? (FloatView) v : ball;
        }
        return ball;
    }

    /** The player taps the ball, then the menu's entry. */
    private <T extends Dialog> T open(String entry, Class<T> type) throws Exception {
        // Child 0 is the ball's clickable face; the click opens the menu, whose entry is then
        // clicked by its resource name.
        ball().getChildAt(0).performClick();
        AppHost.click(AppHost.waitForDialog(FloatViewDialog.class), entry);
        return AppHost.waitForDialog(type);
    }

    private void tip(final String text) throws Exception {
        // Matches the tip text exactly, and only on the newest dialog, so an older tip left
        // underneath does not satisfy a later wait.
        AppHost.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof TipDialog
                && text.equals(AppHost.<TextView>view(ShadowDialog.getLatestDialog(), "tv_tip").getText().toString()));
    }

    @Test
    public void floatBallShowsAfterLoginHidesOnPauseAndOpensMenu() throws Exception {
        login("");
        assertEquals(View.VISIBLE, ball().getVisibility());
        app.pause();
        assertEquals(View.GONE, ball().getVisibility());
        app.resume();
        assertEquals(View.VISIBLE, ball().getVisibility());
        ball().getChildAt(0).performClick();
        FloatViewDialog menu = AppHost.waitForDialog(FloatViewDialog.class);
        assertEquals("player01", AppHost.<TextView>view(menu, "tv_user").getText().toString());
    }

    @Test
    public void bindPhoneCountsDownRefusesWrongCodeAndHidesTheRowOnceBound() throws Exception {
        login("");
        AccountDialog centre = open("ll_account", AccountDialog.class);
        // A recorded request does not mean its answer has been handled; the pause and idle let the
        // reply reach the main looper before the row is checked.
        AppHost.waitUntil(() -> !PlatformServer.recorded("api/account/info").isEmpty());
        Thread.sleep(300); // the answer: no phone bound
        AppHost.idle();
        assertEquals(View.VISIBLE, AppHost.view(centre, "ll_binding_mobile_phone").getVisibility());

        AppHost.click(centre, "ll_binding_mobile_phone");
        BindPhoneDialog bind = AppHost.waitForDialog(BindPhoneDialog.class);
        AppHost.type(bind, "et_phone_number", "13800000000");
        // The next SMS request gets this bare status reply, which the dialog treats as a failure,
        // so the first tap must show the failure tip.
        PlatformServer.answerNext("api/account/sms", "{\"status\":true}", 0);
        AppHost.click(bind, "tv_verification_code");
        tip("获取验证码失败");
        AppHost.click(bind, "tv_verification_code");
        final TextView send = AppHost.view(bind, "tv_verification_code");
        AppHost.waitUntil(() -> "重新发送(60)秒".equals(send.getText().toString()));
        assertFalse(send.isEnabled());
        // Advancing the main looper's clock by one second runs one tick of the countdown, taking
        // the text from 60 to 59.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("重新发送(59)秒", send.getText().toString());
        String code = PlatformServer.smsCode("13800000000", "update_phone");
        assertNotNull(code);

        // Picks whichever of 000000 and 111111 differs from the issued code, so the typed code is
        // wrong in every case: for an issued 000000 it types 111111, otherwise 000000.
        AppHost.type(bind, "et_verification_code", code.equals("000000") ? "111111" : "000000");
        AppHost.click(bind, "btn_submit");
        tip("验证码错误");
        AppHost.type(bind, "et_verification_code", code);
        AppHost.click(bind, "btn_submit");
        tip("绑定成功");
        assertFalse(bind.isShowing());

        // Closing and reopening the centre makes it fetch the account info again; with the phone
        // now bound, the row ends GONE.
        AppHost.click(centre, "iv_close");
        centre = open("ll_account", AccountDialog.class);
        final View row = AppHost.view(centre, "ll_binding_mobile_phone");
        AppHost.waitUntil(() -> row.getVisibility() == View.GONE);
    }

    @Test
    public void changePasswordRefusesWrongOldOneThenSavesTheNewOneAndLogsOut() throws Exception {
        login("");
        AccountDialog centre = open("ll_account", AccountDialog.class);
        AppHost.click(centre, "ll_change_password");
        ChangePasswordDialog change = AppHost.waitForDialog(ChangePasswordDialog.class);
        AppHost.type(change, "et_old_password", "wrong12");
        AppHost.type(change, "et_new_password", "newpass1");
        AppHost.type(change, "et_confirm_new_password", "newpass1");
        AppHost.click(change, "btn_submit");
        tip("原密码错误");
        assertTrue(change.isShowing());

        AppHost.type(change, "et_old_password", "secret1");
        AppHost.click(change, "btn_submit");
        // A successful change logs out, which reaches the game as a restart script and closes the
        // dialog.
        AppHost.waitForScript("cc.game.restart()");
        assertFalse(change.isShowing());
        AccountRecord saved = AccountStorage.loadAccounts(app.get()).get(0);
        assertEquals("player01", saved.getUserName());
        assertEquals("newpass1", saved.getPassword());
        // Entry 1 is the second change_password request, the accepted one; entry 0 is the refused
        // attempt. The new password is sent encrypted.
        assertEquals(ResourceHelper.encrypt("newpass1"), PlatformServer.recorded("api/account/change_password").get(1).get("newPassword"));
    }

    @Test
    public void accountUpgradeOpensItsDialogAndExitLoginLogsOut() throws Exception {
        login("");
        AccountDialog centre = open("ll_account", AccountDialog.class);
        AppHost.click(centre, "ll_account_update");
        AccountUpdateDialog upgrade = AppHost.waitForDialog(AccountUpdateDialog.class);
        upgrade.dismiss();
        AppHost.click(centre, "ll_exit_login");
        // Exit login restarts the game, closes the centre, clears the stored token and hides the
        // ball.
        AppHost.waitForScript("cc.game.restart()");
        assertFalse(centre.isShowing());
        assertEquals("", LoginInfo.token);
        assertEquals(View.GONE, ball().getVisibility());
    }

    @Test
    public void noticeShowsTheServersText() throws Exception {
        login("");
        // Set before the page opens so that its request gets this notice; the content arrives
        // asynchronously, hence the waitUntil.
        PlatformServer.setNotice("公告", "今晚十点停服维护");
        final NoticeDialog notice = open("ll_notice", NoticeDialog.class);
        AppHost.waitUntil(() -> "今晚十点停服维护".equals(AppHost.<TextView>view(notice, "tv_content").getText().toString()));
    }

    @Test
    public void customerServiceListsTheServersContacts() throws Exception {
        login("");
        final CustomerServiceDialog service = open("ll_customer_service", CustomerServiceDialog.class);
        AppHost.waitUntil(() -> AppHost.<TextView>view(service, "tv_service_title").getText().toString().contains("QQ:10000"));
        AppHost.click(service, "iv_close");
        // more than four contacts: all are listed
        JSONArray five = new JSONArray();
        // Builds five entries, QQ1 with 10001 through QQ5 with 10005, as the next contact reply.
        for (int i = 1; i <= 5; i++) {
            five.put(new JSONObject().put("contact_way", "QQ" + i).put("number", "1000" + i));
        }
        PlatformServer.answerNext("api/misc/contact", new JSONObject().put("status", true)
                .put("info", new JSONObject().put("count", 5).put("data", five)).toString(), 0);
        final CustomerServiceDialog all = open("ll_customer_service", CustomerServiceDialog.class);
        // Waiting for the fifth entry, joined as QQ5:10005, shows the list is not cut at four.
        AppHost.waitUntil(() -> AppHost.<TextView>view(all, "tv_service_title").getText().toString().contains("QQ5:10005"));
    }

    @Test
    public void aStraightDragMovesTheBallAndOpensNoMenu() throws Exception {
        login("");
        FloatView ball = ball();
        View face = ball.getChildAt(0);
        // 20 px straight down, released where it ends
        touch(face, MotionEvent.ACTION_DOWN, 5);
        touch(face, MotionEvent.ACTION_MOVE, 25);
        touch(face, MotionEvent.ACTION_UP, 25);
        // The ball's window y follows the drag: after a move from 5 to 25 it reads 20.
        assertEquals(20, ((WindowManager.LayoutParams) ball.getLayoutParams()).y);
        assertFalse(ShadowDialog.getLatestDialog() instanceof FloatViewDialog);
    }

    /**
     * Builds one event at x 5 and the given y, with down and event time 0, dispatches it to the
     * face, recycles it, then runs what it posted on the main looper.
     */
    private static void touch(View face, int action, float y) {
        MotionEvent event = MotionEvent.obtain(0, 0, action, 5, y, 0);
        face.dispatchTouchEvent(event);
        event.recycle();
        AppHost.idle();
    }
}
