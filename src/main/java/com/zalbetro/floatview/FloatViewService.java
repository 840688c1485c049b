/*
 * Bound service that owns at most one FloatView and exposes it to clients in the same process
 * through LocalBinder.getService. A client binds, calls createFloatView with a context, then uses
 * show, hide, reset or destroy. Each null-checks the view. onDestroy tears the view down.
 */
package com.zalbetro.floatview;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import app.account.manage.LoginInfo;

public class FloatViewService extends Service {
    private Context context;
    private FloatView floatView;


    public void destroyFloatView(){
        if (floatView != null) {
            floatView.destroy();
        }
        floatView = null;
    }

    public void hideFloatView(){
        if (floatView != null) {
            floatView.hide();
        }
    }

    public boolean isFloatViewShown(){
        return floatView != null && floatView.isShown();
    }

    public void resetFloatView(){
        if (floatView != null) {
            floatView.resetPosition();
        }
    }


    public class LocalBinder extends Binder {
        public FloatViewService getService() {
            return FloatViewService.this;
        }
    }

    public void createFloatView(Context context){
        this.context =context;
        // A null context is only logged; it is still passed on to FloatView.
        if (context == null){
            System.out.println("context为空");
        }
        // Each call builds and attaches a new window; an earlier FloatView held here is not
        // destroyed by this method.
        floatView = new FloatView(context);
    }

    public void showFloatView(){
        // Shows only when LoginInfo.token is not the empty string; a null token also passes this
        // check.
        if (floatView != null && !"".equals(LoginInfo.token)){
            floatView.show();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new LocalBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        System.out.println("我进来这个悬浮窗服务了");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        destroyFloatView();
    }

}
