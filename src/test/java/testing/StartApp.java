package testing;

import android.app.Dialog;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import server.PlatformServer;

/**
 * The start command's runner (not a test: surefire's name patterns leave it out). Starts the
 * server stand-in, launches AppActivity as a new user's first start, and prints what the screen
 * shows and every script the engine stand-in received.
 * mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        AppHost.prepare();
        AppHost.launch();
        Thread.sleep(500);
        AppHost.idle();
        Dialog top = ShadowDialog.getLatestDialog();
        System.out.println("== screen: " + (top == null ? "no dialog" : top.getClass().getSimpleName()));
        if (top != null) {
            for (String text : AppHost.texts(top)) {
                System.out.println("   " + text);
            }
        }
        System.out.println("== scripts the engine received: " + Cocos2dxJavascriptJavaBridge.scripts.size());
        for (String script : Cocos2dxJavascriptJavaBridge.scripts) {
            System.out.println("   " + script);
        }
        PlatformServer.stop();
    }
}
