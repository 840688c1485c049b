/*
 * Shows one floating-window dialog at a time and keeps the float view hidden while it is visible.
 * showFloatByType builds an account, notice or customer-service dialog for type 1, 2 or 3 and
 * passes it to showDialog. showDialog dismisses any current dialog, attaches show and dismiss
 * listeners, and shows the new one. On show, the static showing flag turns true and the float view
 * is hidden through SdkImpl. On dismiss, the float view is shown again and showing turns false.
 */
package app.sdk;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import app.net.ApiClient;
import app.account.manage.GameConfig;
import app.account.manage.callback.LoginCallbackInfo;
import com.zalbetro.floatview.AccountDialog;
import com.zalbetro.floatview.CustomerServiceDialog;
import com.zalbetro.floatview.NoticeDialog;

public class DialogManager {

    // 对话框管理的上下文、接口客户端、回调和配置信息
    private Context context;
    private ApiClient apiClient;
    private LoginCallbackInfo callback;
    private GameConfig config;
    Dialog pendingDialog;
    Dialog currentDialog;
    /**
     * Static, so it reflects the last dialog shown or dismissed by any DialogManager instance.
     */
    public static boolean showing = false;

    // 构造函数，初始化管理器所需的依赖
    public DialogManager(Context context, ApiClient apiClient, LoginCallbackInfo callback, GameConfig config) {
        this.context = context;
        this.apiClient = apiClient;
        this.callback = callback;
        this.config = config;
    }

    // 显示对话框的方法
    public void showDialog(Dialog dialog) {
        // 如果有一个当前显示的对话框，保存它为待定对话框，并关闭它
        if (null != currentDialog) {
            pendingDialog = currentDialog;
            // Dismissing the old dialog fires its own dismiss listener. That briefly shows the
            // float view and clears showing, until the new dialog's onShow hides the view and sets
            // the flag again.
            currentDialog.dismiss();
        }
        // 更新当前对话框为新的对话框
        currentDialog = dialog;
        // 设置对话框消失监听器，处理对话框消失后的逻辑
        currentDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                onDialogDismissed();
                showing = false;
            }
        });
        // 设置对话框显示监听器，处理对话框显示后的逻辑
        currentDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                showing = true;
                // Combined with showFloatByType, hideFloatView runs twice per dialog: once before
                // construction and once on show.
                SdkImpl.getInstance().hideFloatView();
            }
        });
        // 显示对话框
        currentDialog.show();
    }

    // 更新上下文
    public void updateContext(Context context) {
        // Later dialogs are built with this context. Dialogs already created keep the one they
        // were given.
        this.context = context;
    }

    // 对话框消失后的逻辑，重新显示悬浮窗
    public void onDialogDismissed() {
        // 调用SdkImpl的showFloatView方法显示悬浮窗
        SdkImpl.getInstance().showFloatView();
    }

    // 根据传入的类型显示不同的浮动对话框
    public void showFloatByType(int type) {
        Dialog dialog;
        switch (type) {
            case 1:
                // 用户中心对话框
                SdkImpl.getInstance().hideFloatView();
                dialog = new AccountDialog(context, apiClient, callback, config);
                break;
            case 2:
                // 公告对话框
                SdkImpl.getInstance().hideFloatView();
                dialog = new NoticeDialog(context, config);
                break;
            case 3:
                // 客服对话框
                SdkImpl.getInstance().hideFloatView();
                dialog = new CustomerServiceDialog(context);
                break;
            default:
                // An unknown type returns before showDialog, so any dialog already on screen stays
                // open.
                return; // 如果类型不匹配，直接退出方法
        }
        // 设置对话框不可通过触摸外部取消
        dialog.setCanceledOnTouchOutside(false);
        // 显示对话框
        showDialog(dialog);
    }
}
