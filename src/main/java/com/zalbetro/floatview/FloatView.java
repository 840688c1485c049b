/*
 * Shows a draggable floating icon in its own window and snaps it to a screen edge on release.
 * After a delay it slides the icon half out of view. Touches move the window by updating params
 * through the WindowManager. Release snaps x to 0 or screenWidth, with cutout adjustments on the
 * left, and starts a Timer. The Timer's task posts MSG_UPDATE_POSITION to handler, so the views
 * are changed on the handler's thread. The updatePending, dragged and onRightSide flags carry
 * state between onTouch, the click listener and the handler. The constructor adds the window and
 * hides it at once, so show must be called before anything is visible.
 */
package com.zalbetro.floatview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.RequiresApi;

import com.lanvadex.msdk.api.sdk.BaseSdkController;

import java.util.Timer;
import java.util.TimerTask;

import app.common.util.DensityUtil;
import app.common.util.NotchUtil;
import app.common.util.ResourceUtil;

public class FloatView extends FrameLayout implements View.OnTouchListener {
    private Context context;
    private FrameLayout container;
    private ImageView icon;

    /**
     * Pixel size of the default display, read again on each configuration change; the snap
     * threshold and the right-edge x are derived from it.
     */
    private int screenWidth;
    private int screenHeight;

    private WindowManager windowManager;
    private WindowManager.LayoutParams params;

    /**
     * One Timer is created per view; hideTask is the single scheduled half-hide, replaced or
     * cancelled before a new one is made.
     */
    private Timer hideTimer;
    private TimerTask hideTask;

    /**
     * updatePending lets only the first MSG_UPDATE_POSITION after scheduleHide take effect.
     * onRightSide is true after snapping to x = screenWidth and false after snapping to x = 0.
     */
    private boolean updatePending, dragged, onRightSide;
    /**
     * Touch position at ACTION_DOWN, relative to the touched view; it is subtracted from raw
     * screen coordinates while dragging.
     */
    private float touchDownX, touchDownY;

    private final int MSG_UPDATE_POSITION = 100;
    private final int MSG_FIRST_SHOWN = 101;

    /**
     * Lets only the first show start the half-hide timer; later shows just reapply the icon and
     * the layout.
     */
    private boolean firstShow = true;
    @RequiresApi(api = Build.VERSION_CODES.P)
    public FloatView(Context context) {
        // The handler field is initialised before initView runs, and initView already posts to it
        // through hide().
        super(context);
        initView(context);
    }

    /**
     * Inflates the layout and looks up the container and icon by resource name; the touch and
     * click listeners are both set on the inflated root.
     */
    private View createView(Context context) {
        View v =  LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId(context, "miya_float_view"), null);
        container = (FrameLayout) v.findViewById(ResourceUtil.getId(context, "pj_float_view"));
        icon = (ImageView) v.findViewById(ResourceUtil.getId(context, "pj_float_view_icon_imageView"));
        v.setOnTouchListener(this);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The release of a drag is no tap.
                if (dragged) {
                    return;
                }
                System.out.println("我点击了悬浮窗---");
                FloatViewDialog floatViewDialog = new FloatViewDialog(context);
                floatViewDialog.setCanceledOnTouchOutside(true);
                floatViewDialog.show();
                // Both branches bring the icon back to x = 0, undoing any half-hide shift before
                // the dialog opens.
                if (onRightSide) {
                    icon.setX(0);
                } else {
                    icon.setX(0);
                }

            }
        });
        // Measuring with UNSPECIFIED specs gives the icon a measured width before the first layout
        // pass; the half-hide shift uses that width.
        int ml = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int mr = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        v.measure(ml, mr);

        return v;
    }

    @SuppressLint("RtlHardcoded")
    private void initView(final Context context) {
        this.context = context;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;

        params = new WindowManager.LayoutParams();

        // FLAG_NOT_FOCUSABLE keeps key input going to the window behind. LEFT|TOP gravity makes
        // params.x and params.y absolute offsets from the top-left corner.
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
        params.format = PixelFormat.RGBA_8888;
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        params.gravity = Gravity.LEFT | Gravity.TOP;
        // This overwrites the height taken from the metrics above; the starting y is one eighth of
        // it, e.g. 2400 gives 300.
        screenHeight =  windowManager.getDefaultDisplay().getHeight() ;
        params.x = 0;
        params.y = screenHeight/8;

        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;

        // From API 28 on, SHORT_EDGES lets the window extend into a cutout on the short screen
        // edges, so x = 0 can reach under a notch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            params.layoutInDisplayCutoutMode =
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }

        View v = createView(context);
        addView(v);

        // The view is attached here, so the constructor must run where the WindowManager can add
        // this window type.
        windowManager.addView(this, params);

        hideTimer = new Timer();

        // Starts hidden. updatePending is still false, so the message hide posts changes nothing.
        hide();
    }

    /**
     * When right is true, the icon and container are pinned to the right inside the window,
     * matching a window snapped to x = screenWidth. Otherwise they are pinned to the left.
     */
    private void alignToSide(boolean right) {
        int gravity;
        FrameLayout.LayoutParams lp;
        if (right) {
            gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
            lp = (FrameLayout.LayoutParams) icon.getLayoutParams();
            lp.setMargins(0, 0, 0, 0);
        } else {
            gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
            lp = (FrameLayout.LayoutParams) icon.getLayoutParams();
            lp.setMargins(0, 0, 0, 0);
        }

        //大小和位置立刻更新
        lp.gravity = gravity;
        icon.setLayoutParams(lp);

        lp = (FrameLayout.LayoutParams) container.getLayoutParams();
        lp.gravity = gravity;
        container.setLayoutParams(lp);
    }

    private void removeFromWindow() {
        try {
            // Errors are only printed, so destroy continues even when the view was never attached
            // or was already removed.
            windowManager.removeView(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void cancelHideTask() {
        if (hideTask != null) {
            hideTask.cancel();
            hideTask = null;
        }
    }

    private void scheduleHide() {
        // Arming updatePending lets the next MSG_UPDATE_POSITION apply the half-hide once.
        updatePending = true;
        if (hideTask != null) {
            try {
                hideTask.cancel();
                hideTask = null;
            } catch (Exception e) {
            }
        }

        // The task runs on the Timer's thread, so it only posts a message and leaves all view work
        // to handler.
        hideTask = new TimerTask() {
            @Override
            public void run() {
                Message msg = handler.obtainMessage();
                msg.what = MSG_UPDATE_POSITION;
                handler.sendMessage(msg);
            }
        };

        if (updatePending) {
            // The first tick comes after 6000 ms, then every 3000 ms. Only the first one changes
            // anything, because the handler clears updatePending.
            hideTimer.schedule(hideTask, 6000, 3000);
        }
    }

    public void destroy() {
        hide();
        removeFromWindow();

        cancelHideTask();
        // Cancelling the Timer ends its thread; afterwards hideTimer is null and the view is out
        // of the window manager, so the instance is not reused.
        if (hideTimer != null) {
            hideTimer.cancel();
            hideTimer = null;
        }
        try {
            // hide() above posted an update for the window being removed.
            handler.removeMessages(MSG_UPDATE_POSITION);
        } catch (Exception e) {
        }
    }

    public void hide() {
        // GONE removes the view from layout. The window stays registered, so show can bring it
        // back.
        setVisibility(GONE);
        // If a half-hide was armed, this message still applies it once; cancelHideTask below stops
        // later ticks but leaves updatePending set.
        Message msg = handler.obtainMessage();
        msg.what = MSG_UPDATE_POSITION;
        handler.sendMessage(msg);

        cancelHideTask();
    }

    public void resetPosition() {
        params.x = 0;
        params.y = screenHeight/8;
        params.alpha = 0.7f;
        // Clearing updatePending makes any pending tick a no-op. onRightSide is left as it was, so
        // the next half-hide still uses the last snapped side.
        updatePending = false;
        icon.setX(0);
        windowManager.updateViewLayout(this, params);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        System.out.println("屏幕重绘");
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;

        // Only the right-edge snap depends on width: after rotating from 1080 to 2340 px wide, a
        // right-side window moves to x = 2340. A left-side window keeps its x, and y is kept in
        // both cases.
        int oldX = params.x;
        int y = params.y;
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                if (onRightSide) {
                    params.x =  screenWidth;
                } else {
                    params.x =  oldX;
                }
                params.y = y;
                break;

            case Configuration.ORIENTATION_LANDSCAPE:
                if (onRightSide) {
                    params.x =   screenWidth;
                } else {
                    params.x = oldX;
                }
                params.y = y;
                break;
        }
        // An orientation other than portrait or landscape leaves params unchanged but still
        // reapplies them.
        windowManager.updateViewLayout(this, params);
    }

    /**
     * Built with the no-argument constructor, so it uses the Looper of the thread that creates the
     * FloatView; that thread must have one.
     */
    final Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_UPDATE_POSITION:
                    if (updatePending) {
                        updatePending = false;

                        if (onRightSide) {
                            // Shifts the icon half its measured width toward the snapped edge: for
                            // a 100 px icon, x goes from 0 to 50 on the right and to -50 on the
                            // left.
                            icon.setX( icon.getMeasuredWidth() / 2 + icon.getX());
                        } else {
                            icon.setX(-icon.getMeasuredWidth() / 2);
                        }
                        //透明度
                        params.alpha = 0.7f;
                        System.out.println("更新悬浮窗位置==  x="+params.x+"   y="+params.y);
                        windowManager.updateViewLayout(FloatView.this, params);
                        // The icon and container take the gravity of the snapped side, so the
                        // shifted icon stays against that edge.
                        alignToSide(onRightSide);
                    }
                    break;
                case MSG_FIRST_SHOWN:
                    firstShow = false;
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Returns false so the click listener still receives taps; it ignores the release of a drag.
     * Any touch cancels a pending half-hide.
     */
    @Override
    public boolean onTouch(View v, MotionEvent e) {

        // 开始触摸时，取消计划
        cancelHideTask();

        // 取当前坐标
        int rx = (int) e.getRawX();
        int ry = (int) e.getRawY();

        //自定义动作
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                touchDownX = e.getX();
                touchDownY = e.getY();

                // Undoes the half-hide before dragging. On the right the icon moves back by half
                // its width only if its x is beyond that half; on the left it returns to 0.
                if (onRightSide) {
                    if (icon.getX() > icon.getMeasuredWidth() / 2) {
                        icon.setX(icon.getX() - icon.getMeasuredWidth() / 2);
                    }
                } else {
                    icon.setX(0);
                }
                //透明度
                params.alpha = 0.7f;
                windowManager.updateViewLayout(this, params);

                // Reset on each press, so a plain tap reaches the click listener and a drag sets
                // it in the move branch.
                dragged = false;
                break;
            }

            // A move counts once either axis changed by more than 3 px, so dx = 2 with dy = 2
            // leaves the window in place. Subtracting the touch offset keeps the finger over the
            // same point: raw x 500 with a down at 20 gives params.x = 480.
            case MotionEvent.ACTION_MOVE: {
                float cx = e.getX();
                float cy = e.getY();

                //保证微小误差下的优先判定点击
                if (Math.abs(touchDownX - cx) > 3 || Math.abs(touchDownY - cy) > 3) {
                    dragged = true;
                    //根据移动位置设定悬浮窗坐标
                    params.x = (int) (rx - touchDownX);
                    params.y = (int) (ry - touchDownY);

                    System.out.println("拖动悬浮窗x==="+params.x+"    拖动悬浮窗y==="+params.y);
                    windowManager.updateViewLayout(this, params);
                }
                break;
            }

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                System.out.println("取消按钮触发");
                // Snap by the left edge of the window against half the screen width: with
                // screenWidth 1080, x = 600 snaps to 1080 on the right and x = 300 snaps to 0 on
                // the left.
                if (params.x >= screenWidth / 2) {
                    // 悬浮拉动距离超过一半屏幕
                    params.x = screenWidth;
                    onRightSide = true;
                    System.out.println("悬浮拉动距离超过一半屏幕");
                } else if (params.x < screenWidth / 2 ) {
                    // 悬浮拉动距离小于一半屏幕
                    onRightSide = false;
                    params.x = 0;
                    // 50 dp in pixels, used as the icon size for the cutout band and centring; at
                    // density 3 it is 150 px.
                    int floatViewWidth = DensityUtil.dpToPx(context,50);
                    System.out.println("悬浮窗宽="+floatViewWidth);
                    System.out.println("悬浮拉动距离小于一半屏幕");
                    //添加适配刘海屏功能
                    System.out.println("p屏幕的宽度--"+screenWidth);
                    System.out.println("p屏幕的高度--"+screenHeight);
                     // context is cast to Activity here, so a left-side release needs the view to
                     // have been built from an Activity.
                     if (NotchUtil.hasNotch((Activity) context)) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                            final DisplayCutout displayCutout;
                            if ( ((Activity)context).getWindow().getDecorView() != null) {
                                Log.d("xyz","**controlView**"+ Build.VERSION.SDK_INT);
                                Log.d("xyz","**controlView**"+  Build.VERSION_CODES.P);
                                final WindowInsets rootWindowInsets =  ((Activity)context).getWindow().getDecorView().getRootWindowInsets();
                                if(rootWindowInsets != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P){
                                    displayCutout = rootWindowInsets.getDisplayCutout();
                                    System.out.println("每个Rects都是显示屏上非功能区域的边界矩形"+String.valueOf(displayCutout.getBoundingRects().get(0)));
                                    System.out.println("-----返回安全区域距离屏幕底部的距离，单位是px**"+String.valueOf(displayCutout.getBoundingRects().get(0).bottom));
                                    System.out.println("-----返回安全区域距离屏幕左边的距离，单位是px**"+String.valueOf(displayCutout.getBoundingRects().get(0).left));
                                    System.out.println("-----返回安全区域距离屏幕右边的距离，单位是px**"+String.valueOf(displayCutout.getBoundingRects().get(0).right));
                                    System.out.println("-----返回安全区域距离屏幕顶部的距离，单位是px**"+String.valueOf(displayCutout.getBoundingRects().get(0).top));

                                    System.out.println("返回安全区域距离屏幕底部的距离，单位是px**"+String.valueOf(displayCutout.getSafeInsetBottom()));
                                    System.out.println("返回安全区域距离屏幕左边的距离，单位是px**"+String.valueOf(displayCutout.getSafeInsetLeft()));
                                    System.out.println("返回安全区域距离屏幕右边的距离，单位是px**"+String.valueOf(displayCutout.getSafeInsetRight()));
                                    System.out.println("返回安全区域距离屏幕顶部的距离，单位是px**"+String.valueOf(displayCutout.getSafeInsetTop()));
                                    if(displayCutout.getBoundingRects().size()>=1){
                                        // With a first cutout rect from top 0 to bottom 100 and
                                        // floatViewWidth 150, y = 10 lies in the band from -150 to
                                        // 100. So x becomes the safe left inset and y becomes 50 +
                                        // 0 - 75 = -25, centring the icon on the cutout.
                                        if(params.y >displayCutout.getBoundingRects().get(0).top-floatViewWidth && params.y < displayCutout.getBoundingRects().get(0).bottom){
                                            params.x =displayCutout.getSafeInsetLeft()  ;
                                            params.y =(displayCutout.getBoundingRects().get(0).bottom- displayCutout.getBoundingRects().get(0).top)/2+displayCutout.getBoundingRects().get(0).top-floatViewWidth/2 ;
                                            System.out.println("设置x轴为安全左边距="+rx+"  "+"设置y为安全边距="+params.y);
                                        }else{
                                            params.x = 0;
                                            System.out.println("设置x轴为0");
                                        }
                                    }

                                }
                            }
                        } else {
                            // 旧系统上按厂商查询刘海屏信息
                            if (NotchUtil.isXiaomiNotch()) {
                                System.out.println("小米刘海屏的高"+NotchUtil.getXiaomiNotchHeight(context));
                                System.out.println("小米刘海屏的宽"+NotchUtil.getXiaomiNotchWidth(context));
                            } else if (NotchUtil.isHuaweiNotch(context)) {
                                System.out.println("华为刘海屏的高"+NotchUtil.getHuaweiNotchHeight(context));
                            } else if (NotchUtil.isOppoNotch(context)) {
                                System.out.println("oppo刘海屏的左上角和右下角的坐标"+NotchUtil.getOppoNotchCoordinates());
                            } else if (NotchUtil.isVivoNotch(context)) {
                                System.out.println("vivo刘海屏的高"+NotchUtil.getVivoNotchHeight(context));
                            }
                            // Below API 28 the vendor queries only log; the window is placed at x
                            // = 0 and y = floatViewWidth / 2, e.g. 75 px.
                            params.x = 0;
                            params.y = floatViewWidth/2;
                        }
                    } else {
                        params.x = 0;
                        System.out.println("不是刘海屏");
                    }
                }


                if (BaseSdkController.debugMode) {
                    boolean right = onRightSide;
                }
                this.icon.setImageResource(ResourceUtil.getDrawableId(context, "miya_sdk_img_floatview"));
                alignToSide(onRightSide);
                // Every release restarts the 6-second countdown and re-arms updatePending.
                scheduleHide();
                windowManager.updateViewLayout(this, params);

                // Cleared so the next gesture starts from a fresh ACTION_DOWN offset.
                touchDownX = touchDownY = 0;
                break;
            }
        }

        return false;

    }

    public void show() {
        if (getVisibility() != View.VISIBLE) {
            setVisibility(View.VISIBLE);


            // initView hid the view, so the first show is where the half-hide timer first starts;
            // after a hide, later shows do not restart it.
            if (firstShow) {
                this.icon.setImageResource(ResourceUtil.getDrawableId(context, "miya_sdk_img_floatview"));
                params.alpha = 0.7f;
                float x = onRightSide ? icon.getX() : 0;
                icon.setX(x);
                windowManager.updateViewLayout(this, params);

                scheduleHide();
                firstShow = false;
                // firstShow is already false here; the message sets it false again when the
                // handler runs.
                handler.sendEmptyMessage(MSG_FIRST_SHOWN);
            }
        }
        // This also runs when the view was already visible, reapplying the drawable and the
        // current params.
        if (getVisibility() == View.VISIBLE) {
            if (BaseSdkController.debugMode) {
                boolean right = onRightSide;
            }
            this.icon.setImageResource(ResourceUtil.getDrawableId(context, "miya_sdk_img_floatview"));
            windowManager.updateViewLayout(this, params);
        }
    }
}
