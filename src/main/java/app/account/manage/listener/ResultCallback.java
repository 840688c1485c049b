package app.account.manage.listener;

import android.os.Bundle;

/**
 * Login dialog outcome. loginType is 1 for a first login and 2 for an account switch.
 */
public interface ResultCallback {
    // 登录成功，data为登录信息
    void onSuccess(int loginType, Bundle data);

    // 登录失败或放弃，data为空或带errorMessage
    void onFailure(int loginType, Bundle data);
}
