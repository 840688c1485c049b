/*
 * Drives AppActivity's start under Robolectric through several steps: the consent dialog, the
 * permission request, SDK init, the splash, the notice and network-error dialogs, the lifecycle
 * online reports and two bridge calls. host resets the static TestConfig.changes and prepares the
 * app but does not give consent. Tests that need to get past consent call AppHost.consent
 * themselves, while the first two check what consent or refusal leaves behind. Outcomes are read
 * from SdkBase.delegate, the "user" and "zmsdk_prefs" preferences, the dialogs shown, the scripts
 * the bridge received, and the requests PlatformServer recorded.
 */
package testing;

import android.Manifest;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.ViewGroup;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import account.dialog.SplashView;
import app.account.manage.GameConfig;
import app.account.manage.LoginInfo;
import app.account.manage.callback.LoginCallbackInfo;
import app.agreement.AgreementDialog;
import app.dialog.variant.NoticeDialog;
import app.dialog.variant.SingleButtonDialog;
import app.sdk.SdkBase;
import app.sdk.SdkImpl;
import calls.CallNative;
import com.lanvadex.means.permissions.TGPermissionActivity;
import com.lanvadex.msdk.api.sdk.BaseSdkController;
import com.lanvadex.msdk.api.sdk.SdkLifecycle;
import server.PlatformServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The start and init, the splash, the lifecycle calls and the bridge's own calls, from AppActivity. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.lanvadex.means", shadows = TestConfig.class)
public class StartTest {

    @Before
    public void host() throws Exception {
        // TestConfig.changes is static and is cleared so one test's properties do not leak into
        // the next.
        TestConfig.changes.clear();
        AppHost.prepare();
    }

    @Test
    public void firstStartAsksConsentThenInitialisesAndASecondStartDoesNotAsk() throws Exception {
        ActivityController<AppActivity> c = AppHost.launch();
        AgreementDialog d = AppHost.waitForDialog(AgreementDialog.class);
        // SdkBase.delegate stays null until the user consents.
        assertNull(SdkBase.delegate);
        // Accepting stores checked=true and starts TGPermissionActivity.
        AppHost.click(d, "btn_submit");
        assertTrue(prefs("user").getBoolean("checked", false));
        Intent permission = shadowOf(c.get()).getNextStartedActivity();
        assertEquals(TGPermissionActivity.class.getName(), permission.getComponent().getClassName());
        Application app = RuntimeEnvironment.getApplication();
        // With both permissions denied, the permission activity asks for the two of them in this
        // order.
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        TGPermissionActivity asking = Robolectric.buildActivity(TGPermissionActivity.class, permission).setup().get();
        assertEquals(Arrays.asList(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE),
                Arrays.asList(shadowOf(asking).getLastRequestedPermission().requestedPermissions));
        assertTrue(SdkBase.delegate instanceof SdkLifecycle);
        // The list is cleared so the wait below can only match this init's answer.
        Cocos2dxJavascriptJavaBridge.scripts.clear();
        CallNative.initSdk();
        AppHost.waitForScript("initSdkSuccess()");

        // Nulling the delegate shows that the second launch sets it again on its own.
        SdkBase.delegate = null;
        AppHost.launch();
        assertTrue(SdkBase.delegate instanceof SdkLifecycle);
        int agreements = 0;
        // Counting every dialog shown in the test gives exactly one AgreementDialog, so the second
        // start did not ask.
        for (Object shown : ShadowDialog.getShownDialogs()) {
            agreements += shown instanceof AgreementDialog ? 1 : 0;
        }
        assertEquals(1, agreements);
        // ZSinfo.xml's values (gameid, channel, platform, version, area)
        GameConfig config = BaseSdkController.config;
        assertEquals(Arrays.asList("10000", "1", "1", "1.0.0.0", "1"), Arrays.asList(config.getAppId(),
                config.getChannelId(), config.getSubChannelId(), config.getVersionName(), config.getAreaId()));
    }

    @Test
    public void aDenialAndANeverAskAgainAreStoredApart() throws Exception {
        AppHost.consent();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The intent the launch started is reused to build the permission activity twice. Request
        // code 200 is passed to both.
        Intent permission = shadowOf(AppHost.launch().get()).getNextStartedActivity();
        String[] asked = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        int[] denied = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};
        // Denied, and Android would ask again: onDenied stores "2".
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(asked[0], true);
        Robolectric.buildActivity(TGPermissionActivity.class, permission).setup().get().onRequestPermissionsResult(200, asked, denied);
        assertEquals("2", prefs("user").getString("permissionsFlag", "0"));
        // Denied with never ask again: onNeverAskAgain stores "3".
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(asked[0], false);
        Robolectric.buildActivity(TGPermissionActivity.class, permission).setup().get().onRequestPermissionsResult(200, asked, denied);
        assertEquals("3", prefs("user").getString("permissionsFlag", "0"));
    }

    /**
     * Refusing ends the process with System.exit(0): a security manager turns that exit into an
     * exception here, so the test goes on in the state the refusal left before the exit.
     */
    @Test
    @SuppressWarnings("removal")
    public void refusingLeavesTheSdkUninitialisedSoALaterCallReportsCode2() throws Exception {
        AppHost.launch();
        AgreementDialog d = AppHost.waitForDialog(AgreementDialog.class);
        // The slot stays -1 unless checkExit runs.
        final int[] exit = {-1};
        System.setSecurityManager(new SecurityManager() {
            // The empty check lets every other operation through, so only the exit is stopped.
            @Override
            public void checkPermission(java.security.Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                exit[0] = status;
                throw new SecurityException("exit");
            }
        });
        try {
            AppHost.view(d, "btn_back").performClick();
            fail("no exit");
        } catch (SecurityException expected) {
        } finally {
            // The manager is cleared in finally so later code can exit again normally.
            System.setSecurityManager(null);
        }
        assertEquals(0, exit[0]);
        assertFalse(d.isShowing());
        assertFalse(prefs("user").getBoolean("checked", false));
        assertNull(SdkBase.delegate);
        // The proxy keeps the Bundle of any notifyInitResult with code 2. It then forwards every
        // call to the game's callback, so scripts still reach the bridge.
        final LoginCallbackInfo game = SdkImpl.getInstance().callback;
        final List<Bundle> dispatched = new ArrayList<Bundle>();
        SdkImpl.getInstance().callback = (LoginCallbackInfo) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{LoginCallbackInfo.class}, (proxy, method, args) -> {
                    if (method.getName().equals("notifyInitResult") && (Integer) args[0] == 2) {
                        dispatched.add((Bundle) args[1]);
                    }
                    return method.invoke(game, args);
                });
        // Asking for login while init never ran fails with code 2.
        CallNative.login();
        AppHost.waitForScript("initSdkFail(2)");
        assertEquals("初始化还未完成", dispatched.get(0).getString("errorMessage"));
        assertEquals(2, CallNative.isInitSdkResult);
    }

    @Test
    public void aNoticeOnTheServerOpensTheNoticeDialog() throws Exception {
        AppHost.consent();
        // The notice has to be on the server before launch, which is when it is fetched.
        PlatformServer.setNotice("停服公告", "今晚十点停服维护");
        AppHost.launch();
        List<String> texts = AppHost.texts(AppHost.waitForDialog(NoticeDialog.class));
        assertTrue(texts.toString(), texts.contains("停服公告") && texts.contains("今晚十点停服维护"));
    }

    @Test
    public void anUnreachableServerShowsTheNetworkErrorDialog() throws Exception {
        AppHost.consent();
        // With the server stopped before launch, the start cannot reach it.
        PlatformServer.stop();
        AppHost.launch();
        SingleButtonDialog d = AppHost.waitForDialog(SingleButtonDialog.class);
        assertTrue(AppHost.texts(d).contains("网络连接错误，请检查你的网络状态"));
    }

    @Test
    public void theSplashCoversTheScreenForItsTime() throws Exception {
        AppHost.consent();
        TestConfig.changes.setProperty("time", "1500");
        long start = SystemClock.uptimeMillis();
        ViewGroup decor = (ViewGroup) AppHost.launch().get().getWindow().getDecorView();
        assertTrue(hasSplash(decor));
        // the start's own steps move the clock on a little
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(start + 1499 - SystemClock.uptimeMillis()));
        assertTrue(hasSplash(decor));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertFalse(hasSplash(decor));
    }

    @Test
    public void aConfigWithoutTheSplashKeyStartsWithoutTheSplash() throws Exception {
        AppHost.consent();
        // removed is static and is emptied in finally so the key comes back for later tests.
        TestConfig.removed.add("issplash");
        try {
            assertFalse(hasSplash((ViewGroup) AppHost.launch().get().getWindow().getDecorView()));
            assertTrue(SdkBase.delegate instanceof SdkLifecycle);
        } finally {
            TestConfig.removed.clear();
        }
    }

    @Test
    public void lifecycleCallsReportOnlineAndOfflineAndTheTenthResumeTurnsOnDebug() throws Exception {
        AppHost.consent();
        ActivityController<AppActivity> c = AppHost.launch();
        // The session a login leaves, then the game enters its view.
        LoginInfo.token = "token1";
        LoginInfo.uid = "100001";
        CallNative.loginReport("{\"type\":\"enterGameView\",\"serverId\":\"1\",\"level\":\"5\"}");
        // Online states are checked in order: "1" after enterGameView, "0" after stop, and "1"
        // again after resume.
        online(1);
        c.pause().stop();
        online(2);
        c.restart().start().resume();
        online(3);
        List<String> states = new ArrayList<String>();
        for (Map<String, String> report : PlatformServer.recorded("api/online")) {
            states.add(report.get("state"));
        }
        assertEquals(Arrays.asList("1", "0", "1"), states);
        // Launch and the restart each resumed once, and this loop adds seven more, making nine.
        // The resume after the loop is the tenth, and only then is isdebug true.
        for (int resumes = 2; resumes < 9; resumes++) {
            c.pause().resume();
        }
        assertFalse(prefs("zmsdk_prefs").getBoolean("isdebug", false));
        c.pause().resume();
        assertTrue(prefs("zmsdk_prefs").getBoolean("isdebug", false));
    }

    @Test
    public void copyFillsTheClipboardAndShowVideoAnswersTheGame() throws Exception {
        AppHost.consent();
        AppActivity activity = AppHost.launch().get();
        CallNative.copy("礼包码 ABC123");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("礼包码 ABC123", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        CallNative.showVideo("{}");
        // The video answer is posted with a delay, so the clock moves 100 ms before the script is
        // looked for.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        AppHost.waitForScript("videoResult(0)");
    }

    /**
     * This reads the named preferences file that the app writes, in private mode.
     */
    private static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * Only the decor view's direct children are searched for a SplashView.
     */
    private static boolean hasSplash(ViewGroup decor) {
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (decor.getChildAt(i) instanceof SplashView) {
                return true;
            }
        }
        return false;
    }

    private static void online(final int reports) throws Exception {
        // The test waits until exactly this many online reports exist, so each lifecycle step is
        // counted once.
        AppHost.waitUntil(() -> PlatformServer.recorded("api/online").size() == reports);
    }
}
