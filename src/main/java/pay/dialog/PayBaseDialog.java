/*
 * Base dialog for payment screens that ties a presenter's lifetime to the dialog. onCreate builds
 * the presenter through the subclass's createPresenter and attaches this dialog to it. dismiss
 * detaches it again. show repeats the immersive-flag logic used by FullscreenDialog.
 */
package pay.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import app.handler.BaseHandler;

import com.lanvadex.means.ConfigKeys;
import com.lanvadex.means.ResourceHelper;

import java.util.Properties;

public abstract class PayBaseDialog<V, T extends BaseHandler<V>> extends Dialog {
	/**
	 * Static, so setMode changes the value for every instance of every subclass.
	 */
	protected static int mode = 1;
	protected T presenter;
	private Context context;
	public PayBaseDialog(Context context) {
		super(context);
        this.context=context;
	}

	@SuppressLint("NewApi")
	@Override
	public void dismiss() {
		super.dismiss();
		// presenter is only set in onCreate, which runs on first show; dismissing a dialog that
		// was never shown reaches here with a null presenter.
		presenter.detachView();
	}

	protected abstract T createPresenter();

	public void setMode(int mode){
		this.mode=mode;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Subclasses may keep their own reference to the returned object before it is attached.
		presenter = createPresenter();
		presenter.attachView(this);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns false for every key without calling super, so Dialog's own key-down handling is
		// skipped unless a subclass overrides this.
		return false;
	}
	
	
	@SuppressLint("NewApi")
	@Override
	public void show() {
		super.show();
		Properties properties = ResourceHelper.loadProperties(context,ConfigKeys.CONFIG_FILE);
		if("0".equals(properties.getProperty("isFullscreen", "0"))){
			int osVersion=0;
			try {
				osVersion = Build.VERSION.SDK_INT;
			} catch (NumberFormatException e) {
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
