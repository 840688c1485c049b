/*
 * Runs the SDK's pay path end to end: the game's pay call opens PaySelectDialog, submitting asks
 * PlatformServer for an order, PayWebDialog loads its page, and the result reaches the game's
 * callback, which AppActivity writes to the log that payEvents reads. Before each test the log is
 * cleared and the host reset with consent given; login adds player01, saves it and lets auto-login
 * run, marking it adult only when asked. pressPageButton fetches the loaded page, pulls out the
 * argument its button passes to jsToAndroidPayResult, and calls the registered interface with it.
 */
package testing;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.webkit.WebView;
import android.widget.RadioButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.URL;
import java.util.Arrays;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.account.storage.AccountStorage;
import app.dialog.PayWebDialog;
import app.dialog.variant.LogoutDialog;
import app.dialog.variant.UpdateDialog;
import app.realname.RealNameDialog;
import calls.CallNative;
import com.lanvadex.means.ResourceHelper;
import com.lanvadex.msdk.api.sdk.BaseSdkController;
import com.zalbetro.floatview.FloatViewService;
import com.zalbetro.floatview.TipDialog;
import pay.dialog.PaySelectDialog;
import server.PlatformServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Pay: CallNative.pay from the game, through PaySelectDialog, the server's order and
 * PayWebDialog's page, to the game's pay callback (AppActivity logs it) and PayManager's report.
 */
@RunWith(RobolectricTestRunner.class)
public class PayTest {
    /**
     * The game's order JSON; tests derive faulty variants by string replacement, dropping orderNo
     * or setting money to 0, so those key spellings must stay as written.
     */
    private static final String ORDER = "{\"orderNo\":\"G1001\",\"serverId\":\"1\",\"serverName\":\"S1\",\"playerId\":\"r1\","
            + "\"playerName\":\"Hero\",\"level\":\"10\",\"money\":\"6\",\"productid\":\"p1\",\"productName\":\"Gems\",\"productNum\":\"1\"}";

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void start() throws Exception {
        // Cleared first so that payEvents sees only this test's log lines.
        ShadowLog.clear();
        AppHost.prepare();
        AppHost.consent();
    }

    /** A returning player (saved account, auto-login); an adult's login reaches the game. */
    private void login(boolean adult) throws Exception {
        String uid = PlatformServer.addAccount("player01", ResourceHelper.encrypt("pass1234"), "");
        // Only an adult's login reaches loginSuccess; an unmarked account's login stops at the
        // real-name form, so there is nothing to wait for.
        if (adult) {
            PlatformServer.markAdult(uid);
        }
        AccountStorage.saveAccount(app, "player01", "pass1234", false);
        AppHost.launch();
        CallNative.initSdk();
        CallNative.login();
        if (adult) {
            AppHost.waitForScript("loginSuccess(");
        }
    }

    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        // Registers the package with the shadowed package manager, so the SDK's check for an
        // installed pay app finds it.
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /** The pay events the game's callback got, as AppActivity logs them. */
    private static String payEvents() {
        StringBuilder sb = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AppActivity")) {
            // Message text only, one line per entry, in log order.
            sb.append(item.msg).append('\n');
        }
        return sb.toString();
    }

    private PaySelectDialog pay() throws Exception {
        CallNative.pay(ORDER);
        return AppHost.waitForDialog(PaySelectDialog.class);
    }

    private static String pageUrl(PayWebDialog dialog) {
        return shadowOf((WebView) AppHost.view(dialog, "zspaywebView")).getLastLoadedUrl();
    }

    /** Does what the page's button does: calls the dialog's "android" interface with the state the page shows. */
    private static void pressPageButton(PayWebDialog dialog) throws Exception {
        WebView web = AppHost.view(dialog, "zspaywebView");
        // Reads the HTML of the last URL the WebView was asked to load, over a plain connection.
        InputStream in = new URL(pageUrl(dialog)).openStream();
        ByteArrayOutputStream page = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) != -1; ) {
            page.write(buf, 0, n);
        }
        in.close();
        // Captures the word characters quoted in the page's call, possibly none; the assert fails
        // if the page has no such call.
        Matcher m = Pattern.compile("android\\.jsToAndroidPayResult\\('(\\w*)'\\)").matcher(page.toString("UTF-8"));
        assertTrue(m.find());
        ((PayWebDialog.PayJsInterface) shadowOf(web).getJavascriptInterface("android")).jsToAndroidPayResult(m.group(1));
        // Runs what the interface call posted, such as closing the dialog and notifying the game.
        AppHost.idle();
    }

    @Test
    public void payOnTheOrderPageThenReportThePaidOne() throws Exception {
        login(true);
        install("com.eg.android.AlipayGphone");
        install("com.tencent.mm");
        PaySelectDialog select = pay();
        // The server's pre-pay answer limits no pay type, so both are offered.
        assertTrue(AppHost.view(select, "pay_ali_rb").isShown());
        assertTrue(AppHost.view(select, "pay_wechat_rb").isShown());
        AppHost.<RadioButton>view(select, "pay_ali_rb").setChecked(true);
        AppHost.click(select, "pay_select_btn_submit");
        PayWebDialog page = AppHost.waitForDialog(PayWebDialog.class);
        String order = PlatformServer.lastOrderId();
        assertTrue(pageUrl(page).endsWith("order_id=" + order));
        pressPageButton(page);
        assertTrue(payEvents().contains("pay result 1"));
        assertFalse(page.isShowing());
        // The first order was never marked paid, so although the game is told result 1, no pay
        // report is sent.
        assertTrue(PlatformServer.recorded("api/pay/report").isEmpty());

        ShadowLog.clear();
        AppHost.click(pay(), "pay_select_btn_submit");
        page = AppHost.waitForDialog(PayWebDialog.class);
        // Java evaluates the old id before the assignment, so this asserts that the second submit
        // made a new order, and it keeps the new id in order.
        assertNotEquals(order, order = PlatformServer.lastOrderId());
        // Marks the new order paid before the button is pressed, so this time a report follows.
        assertTrue(PlatformServer.markPaid(order));
        pressPageButton(page);
        assertTrue(payEvents().contains("pay result 1"));
        AppHost.waitUntil(() -> !PlatformServer.recorded("api/pay/report").isEmpty());
        Map<String, String> report = PlatformServer.recorded("api/pay/report").get(0);
        assertEquals("1", report.get("success"));
        assertEquals("G1001", report.get("gameOrder"));
        // The report names the game's order G1001 rather than PlatformServer's id.
        assertEquals("30", report.get("payType"));
    }

    @Test
    public void notLoggedIn() throws Exception {
        // No account is set up, so the pay call is refused with a toast and a result-2 callback
        // whose errorMessage says the player is not logged in.
        AppHost.launch();
        CallNative.initSdk();
        CallNative.pay(ORDER);
        AppHost.idle();
        assertEquals("请先登录账号", ShadowToast.getTextOfLatestToast());
        assertTrue(payEvents().contains("pay result 2 Bundle[{errorMessage=未登录}]"));
    }

    @Test
    public void aMinorMayNotPay() throws Exception {
        // The real-name entry makes the account a minor, as the refusals below show.
        login(false);
        RealNameDialog realName = AppHost.waitForDialog(RealNameDialog.class);
        AppHost.type(realName, "et_realname", "张小明");
        AppHost.type(realName, "et_card", "11010120150101123X");
        AppHost.click(realName, "btn_submit");
        AppHost.waitUntil(() -> !realName.isShowing());
        install("com.tencent.mm");
        refused();
        // The same with the float service's ball gone, then with the service itself gone.
        AppHost.floatService.onDestroy();
        refused();
        // Tells each bound connection that the float service is gone, as Android does when it
        // dies.
        for (ServiceConnection connection : shadowOf(app).getBoundServiceConnections()) {
            connection.onServiceDisconnected(new ComponentName(app, FloatViewService.class));
        }
        refused();
        // None of the three refusals created an order.
        assertNull(PlatformServer.lastOrderId());
    }

    /** The game asks to pay; a new tip refuses it. */
    private static void refused() throws Exception {
        // Taken before the call, so the wait needs a new tip rather than one a previous refusal
        // left showing.
        final Dialog before = ShadowDialog.getLatestDialog();
        CallNative.pay(ORDER);
        AppHost.waitUntil(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() instanceof TipDialog);
        assertTrue(AppHost.texts(ShadowDialog.getLatestDialog()).contains("未成年禁止充值"));
    }

    @Test
    public void aPrePayAnswerWithoutItsPayTypesOffersBoth() throws Exception {
        login(true);
        // A pre-pay answer whose info holds only a type field still leaves both pay buttons shown.
        PlatformServer.answerNext("api/pay/before", "{\"status\":true,\"info\":{\"type\":\"2\"}}", 0);
        PaySelectDialog select = pay();
        assertTrue(AppHost.view(select, "pay_ali_rb").isShown());
        assertTrue(AppHost.view(select, "pay_wechat_rb").isShown());
    }

    @Test
    public void cancelNoPayAppAndARefusedOrder() throws Exception {
        login(true);
        PaySelectDialog select = pay();
        // Closing asks for confirmation; button2 confirms the cancel, which closes the select
        // dialog and reports result 2 to the game.
        AppHost.click(select, "img_close");
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(AppHost.texts(confirm).contains("未成功支付，是否取消此次充值？"));
        AppHost.click(confirm, "button2");
        assertFalse(select.isShowing());
        assertTrue(payEvents().contains("pay result 2 Bundle[{errorMessage=支付取消}]"));

        ShadowLog.clear();
        // No pay app is installed and the default choice needs WeChat, so submit shows a toast,
        // reports result 2 and creates no order.
        AppHost.click(pay(), "pay_select_btn_submit");
        assertEquals("需要安装微信", ShadowToast.getTextOfLatestToast());
        assertTrue(payEvents().contains("pay result 2"));
        assertNull(PlatformServer.lastOrderId());

        ShadowLog.clear();
        install("com.tencent.mm");
        // Without orderNo the order is refused: a LogoutDialog explains, no order id is recorded,
        // and its confirm button sends the error to the game.
        CallNative.pay(ORDER.replace("\"orderNo\":\"G1001\",", ""));
        AppHost.click(AppHost.waitForDialog(PaySelectDialog.class), "pay_select_btn_submit");
        LogoutDialog refusal = AppHost.waitForDialog(LogoutDialog.class);
        assertEquals(Arrays.asList("充值限制", "订单参数错误", "确定"), AppHost.texts(refusal));
        assertNull(PlatformServer.lastOrderId());
        AppHost.click(refusal, "action_one_dailog_action_btn_confirm");
        assertTrue(payEvents().contains("pay result 2 Bundle[{errorMessage=订单参数错误}]"));
    }

    @Test
    public void multiPlatformPay() throws Exception {
        AppHost.launch();
        // Set before initSdk; login then reaches loginSuccess here without any account added or
        // dialog answered.
        BaseSdkController.config.setSubChannelId("2");
        CallNative.initSdk();
        CallNative.login();
        AppHost.waitForScript("loginSuccess(");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream console = System.out;
        // Standard output is captured with autoflush in UTF-8, since the pay path prints its
        // arrival there; finally restores the console even if the wait times out.
        System.setOut(new PrintStream(out, true, "UTF-8"));
        try {
            CallNative.pay(ORDER);
            AppHost.waitUntil(() -> out.toString("UTF-8").contains("到达支付"));
        } finally {
            System.setOut(console);
        }
        assertNotNull(PlatformServer.lastOrderId());
        // The printed line ends with the uid that the platform pay request carried.
        assertTrue(out.toString("UTF-8").contains("到达支付" + PlatformServer.recorded("api/pay/platform").get(0).get("uid")));

        // A zero amount is refused with an UpdateDialog and a result-2 callback carrying the same
        // error.
        CallNative.pay(ORDER.replace("\"money\":\"6\"", "\"money\":\"0\""));
        UpdateDialog refusal = AppHost.waitForDialog(UpdateDialog.class);
        assertTrue(AppHost.texts(refusal).contains("订单参数错误"));
        assertTrue(payEvents().contains("pay result 2 Bundle[{errorMessage=订单参数错误}]"));
    }
}
