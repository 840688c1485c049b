package app.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.lanvadex.means.ResourceHelper;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 提示框
 */
public class ActionDialog extends FullscreenDialog{
	private Context context;
	private TextView messageView;
	public ActionDialog(Context context) {
		super(context);
		this.context=context;
	}
	
    /**
     * Returns pxValue divided by the density, rounded half up; for example, 1080 at density 3.0
     * gives 360. If resources fail, it returns pxValue truncated.
     */
    public static int px2dp(Context context, float pxValue) {
    	int value = (int) pxValue;
    	try {
    		final float scale = context.getResources().getDisplayMetrics().density;
    		value =  (int) (pxValue / scale + 0.5f);
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    	return value;
	}

	public void setMessage(String message){
		// messageView is assigned in onCreate, so this only works after the dialog has been shown
		// once.
		messageView.setText(message);
	}

	View view;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//设置对话框样式为show_action_Dialog
		getContext().setTheme(ResourceHelper.getResourceId("miya_sdk_style_show_action_Dialog", "style", context.getPackageName(), context));
		//设置dialog显示界面为show_action_dialog
		view=View.inflate(context, ResourceHelper.getResourceId("miya_show_action_dialog", "layout", context.getPackageName(), context), null);
		setContentView(view);
		// 获取屏幕高度和宽度
		WindowManager windowManager = (WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE);
		int screenWidth = windowManager.getDefaultDisplay().getWidth();
		int screenHeight = windowManager.getDefaultDisplay().getHeight();
		Window window = getWindow();
		//布局属性
		WindowManager.LayoutParams wl = window.getAttributes();
		// Only logs. The sizes are not applied to the window.
		System.out.println("width:  "+px2dp(context,screenWidth)+"   "+"height:  "+screenHeight);
		System.out.println("wl.x: "+wl.x+"  wl.y:"+wl.y);
		window.setAttributes(wl);
		//对于控件的操作
		messageView=(TextView) this.findViewById(ResourceHelper.getResourceId("action_text", "id", context.getPackageName(), context));
	}
	

    @Override
    public void show() {
    	super.show();
    	// Each show starts a new Timer that closes the dialog after 2000 ms if it is still
    	// showing. The task runs on the Timer's own thread, which ends with it.
    	final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				if(ActionDialog.this.isShowing()){
					ActionDialog.this.dismiss();
				}
				timer.cancel();
			}
		}, 2000);
    }
	

}
