package app.account.manage.callback;

import android.os.Bundle;

/**
 * The game's result channel, handed to SdkBase.init. Codes are 1 for success and 2 for failure;
 * a failure Bundle, when it carries anything, carries errorMessage.
 */
public interface LoginCallbackInfo {
    // 初始化结果，成功时带isexit
    void notifyInitResult(int code, Bundle data);

    // 首次登录（登录类型1）的结果
    void notifyLoginResult(int code, Bundle data);

    // 切换账号（其他登录类型）的结果
    void notifySwitchResult(int code, Bundle data);

    // 支付结果
    void notifyPayResult(int code, Bundle data);

    // 注销完成
    void notifyLogout(int code, Bundle data);

    // 防沉迷强制退出
    void notifyExit(int code, Bundle data);
}
