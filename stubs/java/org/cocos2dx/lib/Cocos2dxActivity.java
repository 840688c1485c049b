/*
 * Stand-in for the Cocos2d-x engine's activity (not part of this project). Only what the game's
 * glue calls is here: there is no GL thread, so runOnGLThread runs the task on the UI thread.
 */
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxActivity extends Activity {

    public void runOnGLThread(Runnable runnable) {
        runOnUiThread(runnable);
    }
}
