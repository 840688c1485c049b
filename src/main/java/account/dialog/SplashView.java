/*
 * Full-screen splash view that picks a landscape or portrait background from the SDK config and
 * consumes every key and touch event it receives, so nothing behind it reacts.
 */
package account.dialog;

import android.app.Activity;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import java.util.Properties;

import com.lanvadex.means.ConfigKeys;
import com.lanvadex.means.ResourceHelper;

public class SplashView extends LinearLayout {
    private Activity activity;

    public SplashView(Activity activity) {
        super(activity);
        this.activity = activity;
        // The landscape image is set first; applyBackground then replaces it according to the
        // config.
        setBackgroundResource(ResourceHelper.getResourceId("miya_splash_land", "drawable", activity.getPackageName(), activity));
        applyBackground();
    }

    private void applyBackground() {
        Properties properties = ResourceHelper.loadProperties(activity, ConfigKeys.CONFIG_FILE);
        // "0" for islandpro keeps the landscape image; any other value switches to portrait.
        if (properties.get("islandpro").equals("0")) {
            setBackgroundResource(ResourceHelper.getResourceId("miya_splash_land", "drawable", activity.getPackageName(), activity));
        } else {
            setBackgroundResource(ResourceHelper.getResourceId("miya_splash_port", "drawable", activity.getPackageName(), activity));
        }

        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER);

        // 防止在Activity停留时用户操作界面
        setFocusable(true);
        // Focus lets key events reach onKeyDown below.
        setFocusableInTouchMode(true);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true marks every key that reaches this view as handled.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every touch is consumed here.
        return true;
    }
}
