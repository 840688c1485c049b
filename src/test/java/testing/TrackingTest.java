/*
 * Drives the game's SDK under Robolectric against the in-process PlatformServer and checks what
 * its ReYun tracking sends to api/track/report. start prepares AppHost, gives consent, sets
 * isOpenReYun through TestConfig.changes and writes the device's ANDROID_ID. Each test then
 * launches the game and works init, login, pay and exit through CallNative and the dialogs. report
 * polls the server's recorded requests for one event, while the ReYun-off test waits past init's
 * OAID wait and expects no report at all.
 */
package testing;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.provider.Settings;
import android.widget.CheckBox;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Map;

import account.dialog.RegisterDialog;
import account.dialog.RegisterSucceedDialog;
import app.account.storage.AccountStorage;
import app.dialog.variant.LogoutDialog;
import app.realname.RealNameDialog;
import app.sdk.SdkImpl;
import calls.CallNative;
import com.lanvadex.means.ResourceHelper;
import pay.dialog.PaySelectDialog;
import server.PlatformServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.AppHost.shown;

/** With isOpenReYun=1 the ReYun events reach the server's report path; with 0 nothing is sent. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.lanvadex.means", shadows = TestConfig.class)
public class TrackingTest {
    private static final String ANDROID_ID = "a1b2c3d4e5f60718";
    /** The MD5 of ANDROID_ID: the OAID the MSA stand-in gives for it. */
    private static final String OAID = "6d7e9146fdc6416658b5e148489e7172";
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The ANDROID_ID goes into Robolectric's Settings.Secure, where MdidSdkHelper reads it when
     * asked for the OAID; reYun in TestConfig.changes overrides isOpenReYun in the config the game
     * loads.
     */
    private void start(String reYun, String androidId) throws Exception {
        AppHost.prepare();
        AppHost.consent();
        TestConfig.changes.setProperty("isOpenReYun", reYun);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, androidId);
    }

    /** A returning adult player with a saved account and WeChat installed; his uid. */
    private String returningPlayer() {
        // The server keeps the password in the form the client sends, ResourceHelper.encrypt of
        // it, while AccountStorage below is given the plain text; markAdult then sets is_auth and
        // is_adult to 1 for this uid.
        String uid = PlatformServer.addAccount("player01", ResourceHelper.encrypt("pass1234"), "");
        PlatformServer.markAdult(uid);
        AccountStorage.saveAccount(app, "player01", "pass1234", false);
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        wechat.applicationInfo = new ApplicationInfo();
        wechat.applicationInfo.packageName = wechat.packageName;
        shadowOf(app.getPackageManager()).installPackage(wechat);
        return uid;
    }

    /** The params of the first report of the event, with its payload and app key; init waits 6 s for the OAID, so 20 s at most. */
    private static JSONObject report(String event) throws Exception {
        // Polls until the event shows up: each round runs AppHost.idle, scans every recorded
        // report oldest first and returns the first whose event matches, otherwise sleeps 50 ms;
        // the assertion fails only once the 20 s deadline has passed.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            AppHost.idle();
            // recorded returns a copy made under the server's lock, so requests arriving during
            // the scan do not change the list being walked.
            for (Map<String, String> r : PlatformServer.recorded("api/track/report")) {
                JSONObject params = new JSONObject(r.get("params"));
                if (event.equals(params.optString("event"))) {
                    // The payload and the app key arrive as separate request fields; they are
                    // folded into the returned params, so callers read e.g.
                    // init.getJSONObject("payload").getString("oaid").
                    return params.put("payload", new JSONObject(r.get("payload"))).put("appKey", r.get("appKey"));
                }
            }
            assertTrue("no " + event + " report", System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
    }


    @Test
    public void initLoginOrderAndExitReachTheServer() throws Exception {
        start("1", ANDROID_ID);
        // Checked at the login report, whose appKey field must carry this value.
        TestConfig.changes.setProperty("ryAppkey", "ry-key");
        String uid = returningPlayer();
        AppHost.launch();
        // The login and the order come before init, which waits up to 6 s for the OAID.
        CallNative.initSdk();
        CallNative.login();
        AppHost.waitForScript("loginSuccess(");
        // The money of "6" is expected back in the order report as amount 6 with currency CNY.
        CallNative.pay("{\"orderNo\":\"G1001\",\"money\":\"6\",\"productName\":\"Gems\"}");
        AppHost.click(AppHost.waitForDialog(PaySelectDialog.class), "pay_select_btn_submit");

        JSONObject init = report("init");
        // The OAID is expected both at the top level of the params and inside the payload.
        assertEquals(OAID, init.getString("oaid"));
        assertEquals(OAID, init.getJSONObject("payload").getString("oaid"));
        JSONObject login = report("login");
        assertEquals(uid, login.getString("uid"));
        assertEquals("ry-key", login.getString("appKey"));
        JSONObject order = report("order");
        assertEquals("G1001", order.getString("orderId"));
        assertEquals("CNY", order.getString("currency"));
        assertEquals(6, order.getInt("amount"));

        // The player leaves: the exit dialog's button ends the session.
        SdkImpl.getInstance().antiAddictionExit();
        AppHost.click(shown(LogoutDialog.class), "action_one_dailog_action_btn_confirm");
        assertEquals(OAID, report("exit").getJSONObject("payload").getString("oaid"));
    }

    @Test
    public void allZeroOaidGoesAsNoneAndRealNameReportsTheRegister() throws Exception {
        start("1", "00000000001074e4"); // its MD5 starts with 00000
        AppHost.launch();
        // For this id the init report carries no oaid key at all, rather than an empty one.
        assertFalse(report("init").has("oaid"));

        CallNative.initSdk();
        CallNative.login();
        // No account is saved in this test, so login opens the register dialog.
        RegisterDialog d = shown(RegisterDialog.class);
        // The dialog fills et_user with a generated name; the server's api/account/quick issues
        // names of g plus eight digits, so the wait ends once that answer is shown.
        AppHost.waitUntil(() -> AppHost.<TextView>view(d, "et_user").getText().toString().startsWith("g"));
        AppHost.<CheckBox>view(d, "cb_register_tip").setChecked(true);
        AppHost.click(d, "btn_easy_register");
        AppHost.click(shown(RegisterSucceedDialog.class), "btn_register_succeed_enter_game");
        RealNameDialog realName = shown(RealNameDialog.class);
        AppHost.type(realName, "et_realname", "张三");
        AppHost.type(realName, "et_card", "110101199001011237");
        AppHost.click(realName, "btn_submit");
        assertEquals("account", report("register").getString("registerType"));
    }

    @Test
    public void nothingIsSentWithReYunOff() throws Exception {
        start("0", ANDROID_ID);
        returningPlayer();
        long launched = System.currentTimeMillis();
        AppHost.launch();
        CallNative.initSdk();
        CallNative.login();
        AppHost.waitForScript("loginSuccess(");
        // Past the 6 s that init would wait for the OAID.
        Thread.sleep(Math.max(0, launched + 7000 - System.currentTimeMillis()));
        AppHost.idle();
        assertEquals(0, PlatformServer.recorded("api/track/report").size());
    }
}
