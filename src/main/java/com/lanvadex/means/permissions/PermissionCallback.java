/*
 * Receives the outcome of a runtime permission request: all granted, some denied, or
 * never-ask-again.
 */
package com.lanvadex.means.permissions;

import java.util.List;

/**
 * 描述：权限请求返回结果接口
 */
public interface PermissionCallback {
    /**
     * 申请权限结果的回调
     */
    void onAllGranted();

    void onDenied(int requestCode, List<String> deniedPermissionList);

    void onNeverAskAgain(int requestCode);
}
