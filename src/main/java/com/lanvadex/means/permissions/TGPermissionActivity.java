/*
 * Hosts the system permission dialog without any visible transition. onCreate hands itself to
 * PermissionManager.requestMissingPermissions, which either asks for the missing permissions or
 * finishes the activity at once. onRequestPermissionsResult fetches the shared listener from the
 * manager. It then reports one of three outcomes: all granted; denied while a rationale can still
 * be shown; or denied with no rationale left. After reporting, it closes itself.
 */
package com.lanvadex.means.permissions;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class TGPermissionActivity extends Activity {
    /**
     * Null until onRequestPermissionsResult copies it from PermissionManager, so the log in
     * onCreate always reports it as null.
     */
    private PermissionCallback listener;

    @Override
    public void finish() {
        super.finish();

        // 禁用activity的默认动画效果
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.e("tgperm","onCreate() mPermissionListener: " + (listener == null));
        // The layout is looked up by name at runtime; a missing layout resolves to id 0.
        setContentView(LayoutResolver.getLayoutId(this, "miya_activity_permission"));

        // Suppresses the entry animation, so the activity appears to overlay the caller invisibly.
        overridePendingTransition(0, 0);
        //请求权限
        PermissionManager.getInstance().requestMissingPermissions(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.e("PermissionActivity", "onDestroy()*********");
    }

    @SuppressLint("Override")
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Read fresh on every result, so a listener replaced on the manager after launch is still
        // the one called.
        listener = PermissionManager.getInstance().getListener();

        //全部允许
        if (PermissionManager.getInstance().allGranted(grantResults)) {
            if (listener != null) {
                listener.onAllGranted();
            }
            //只要有一个拒绝了还未勾选不再询问
        } else if (PermissionManager.getInstance().shouldShowRationale(this, permissions)) {
            // Reached when something was denied and at least one permission still reports a
            // rationale, so Android may ask again.
            System.out.println("拒绝不再询问=====");
            // Collects the denied permissions in the order the system returned them.
            // permissions[i] pairs with grantResults[i].
            List<String> errorPermissions = new ArrayList<>();
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    errorPermissions.add(permissions[i]);
                }
            }
            if (listener != null)
                listener.onDenied(requestCode, errorPermissions);
            if (listener != null && requestCode == 200) {
                System.out.println("这里已经不用再提示了");
            }
        } else {
            System.out.println("取消按钮----");
            // On a length mismatch it returns before finish(), so no callback fires and the
            // activity stays open.
            if (permissions.length != grantResults.length) {
                return;
            }
            List<String> deniedPermissionList = new ArrayList<>();
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    deniedPermissionList.add(permissions[i]);
                }
            }
            // Only the request code is passed to onNeverAskAgain; the collected denied list is not
            // delivered.
            if (listener != null) {
                // No rationale is left: never ask again was chosen.
                listener.onNeverAskAgain(requestCode);
                if (requestCode == 200) {
                    System.out.println("这里已经不用再提示了");
                }
            }
        }
        // Reached by every branch except the length-mismatch return. The overridden finish already
        // disables the exit animation.
        finish();
        // 禁用activity的默认动画效果
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }
}
