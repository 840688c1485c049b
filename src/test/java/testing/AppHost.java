package testing;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import app.sdk.SdkBase;
import calls.CallNative;
import com.zalbetro.floatview.FloatViewService;
import server.PlatformServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the host's part, as Android would, for StartApp and the tests: grants the manifest's
 * permissions, hands FloatViewService's binder to bindService, starts the server stand-in and
 * launches AppActivity; then waits for the SDK's answers on the main looper.
 */
public final class AppHost {

    /** The float service as the host created it, for a test that ends or disconnects it as Android would. */
    public static FloatViewService floatService;

    private AppHost() {
    }

    /** Grants the permissions, registers the float service's binder and (re)starts the server. */
    public static void prepare() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        shadowOf(application).grantPermissions("android.permission.INTERNET", "android.permission.READ_PHONE_STATE",
                "android.permission.WRITE_EXTERNAL_STORAGE");
        floatService = Robolectric.buildService(FloatViewService.class).create().get();
        shadowOf(application).setComponentNameAndServiceForBindService(new ComponentName(application, FloatViewService.class),
                floatService.onBind(null));
        PlatformServer.start();
        // The SDK and the game's glue keep their state in statics: a new start begins from none.
        SdkBase.delegate = null;
        CallNative.isLogining = 0;
        CallNative.isLoginResult = -1;
        CallNative.isInitSdkResult = -1;
        calls.LoginInfo.loginData = null;
        app.account.manage.LoginInfo.uid = "0";
        app.account.manage.LoginInfo.token = "";
        app.account.manage.LoginInfo.account = "";
        Cocos2dxJavascriptJavaBridge.scripts.clear();
    }

    /** The privacy consent a first start asks for, as if given on an earlier start. */
    public static void consent() {
        RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE).edit()
                .putBoolean("checked", true).commit();
    }

    /** Launches the game's activity, as the launcher would. */
    public static ActivityController<AppActivity> launch() {
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
        idle();
        return controller;
    }

    /** Live daemon Timer threads: the login dialogs' countdowns run on these. */
    public static int countdownThreads() {
        int n = 0;
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            n += t.isDaemon() && t.getName().startsWith("Timer-") ? 1 : 0;
        }
        return n;
    }

    /** Runs what is due on the main looper. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds, waiting for the network's answers (10 s at most). */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
        }
    }

    /** Waits until the top dialog is of the given class, and returns it. */
    public static <T extends Dialog> T waitForDialog(final Class<T> type) throws Exception {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog d = ShadowDialog.getLatestDialog();
                return type.isInstance(d) && d.isShowing();
            }
        });
        return type.cast(ShadowDialog.getLatestDialog());
    }

    /** The newest showing dialog of the type, once there is one (others may be shown over it). */
    public static <T extends Dialog> T shown(final Class<T> type) throws Exception {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return newest(type) != null;
            }
        });
        return newest(type);
    }

    private static <T extends Dialog> T newest(Class<T> type) {
        List<Dialog> all = ShadowDialog.getShownDialogs();
        for (int i = all.size() - 1; i >= 0; i--) {
            if (type.isInstance(all.get(i)) && all.get(i).isShowing()) {
                return type.cast(all.get(i));
            }
        }
        return null;
    }

    /** Waits until the engine stand-in has received a script that contains the text. */
    public static String waitForScript(final String part) throws Exception {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return script(part) != null;
            }
        });
        return script(part);
    }

    public static String script(String part) {
        synchronized (Cocos2dxJavascriptJavaBridge.scripts) {
            for (String s : Cocos2dxJavascriptJavaBridge.scripts) {
                if (s.contains(part)) {
                    return s;
                }
            }
        }
        return null;
    }

    /** A view of the dialog by its resource name. */
    @SuppressWarnings("unchecked")
    public static <V extends View> V view(Dialog dialog, String name) {
        Context c = dialog.getContext();
        return (V) dialog.findViewById(c.getResources().getIdentifier(name, "id", c.getPackageName()));
    }

    public static void click(Dialog dialog, String name) {
        view(dialog, name).performClick();
        idle();
    }

    public static void type(Dialog dialog, String name, String text) {
        AppHost.<TextView>view(dialog, name).setText(text);
    }

    public static String text(Dialog dialog, String name) {
        return AppHost.<TextView>view(dialog, name).getText().toString();
    }

    /** Every text the dialog shows, in view order. */
    public static List<String> texts(Dialog dialog) {
        List<String> out = new ArrayList<String>();
        collect(dialog.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), out);
            }
        }
    }
}
