/*
 * Dialog that applies immersive, full-screen system UI flags each time it is shown. The flags are
 * set only when the config's isFullscreen property is "0" or absent and the API level is at least
 * ICE_CREAM_SANDWICH.
 */
package app.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.view.View;

import com.lanvadex.means.ConfigKeys;
import com.lanvadex.means.ResourceHelper;

import java.util.Properties;

public class FullscreenDialog extends Dialog {
	private Context context;
	public FullscreenDialog(Context context) {
		super(context);
        this.context=context;
	}

	
	
	@SuppressLint("NewApi")
	@Override
	public void show() {
		// The flags are set after super.show(), so the decor view they are applied to already
		// exists.
		super.show();
		Properties properties = ResourceHelper.loadProperties(context,ConfigKeys.CONFIG_FILE);
		if("0".equals(properties.getProperty("isFullscreen", "0"))){
			int osVersion=0;
			try {
				osVersion = Build.VERSION.SDK_INT;
				System.out.println("osVersion="+osVersion);
			} catch (NumberFormatException e) {
				osVersion=0;
			}
			if (osVersion >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {// 版本号
				int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
						| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
						| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
						| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
						| View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
						| View.SYSTEM_UI_FLAG_IMMERSIVE;
				getWindow().getDecorView().setSystemUiVisibility(flags);
			}
		}
	}


}
