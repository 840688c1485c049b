/*
 * Runs the runtime permission request for the app through one shared singleton.
 * startPermissionActivity stores the wanted permissions. On API 23 and above it launches
 * TGPermissionActivity; below that it reports success at once. That activity's onCreate calls
 * requestMissingPermissions. It narrows the stored list to permissions also declared in the
 * manifest, drops those already granted, and asks for the rest with request code 200. The listener
 * set through setListener is shared state that TGPermissionActivity reads back through getListener
 * when the result arrives. The stored permissions must therefore be set before the activity
 * starts.
 */
package com.lanvadex.means.permissions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class PermissionManager {

    /**
     * Created lazily by getInstance under the lock, so every caller shares one listener and one
     * permission list.
     */
    private static PermissionManager instance;
    private static final Lock lock = new ReentrantLock();
    private PermissionCallback listener;
    /**
     * Set by startPermissionActivity and read later by getDeclaredAppPermissions, so it must be
     * set before TGPermissionActivity runs.
     */
    private String[] appPermissions;


    /**
     * 获取已在AndroidManifest.xml里声明且在申请列表中的权限
     */
    private String[] getDeclaredAppPermissions(Context context) {
        // Comes from the manifest's requested permissions; it is null if the package lookup threw.
        String[] appPms = getManifestPermissions(context);
        int PERMISSION_COUNT = appPms.length;
        // An empty manifest list is returned as is, without consulting appPermissions.
        if (PERMISSION_COUNT > 0) {
            List<String> finalPms = new ArrayList<>(Arrays.asList(appPms));
            List<String> pms = new ArrayList<>(Arrays.asList(appPermissions));
            // Keeps only manifest entries also present in appPermissions, in manifest order. For
            // example, manifest {CAMERA, INTERNET} and requested {CAMERA, LOCATION} give {CAMERA}.
            // Requested permissions missing from the manifest are dropped.
            for (int i = 0; i < PERMISSION_COUNT; i++) {
                if (!pms.contains(appPms[i])) {
                    finalPms.remove(appPms[i]);
                }
            }
            appPms = finalPms.toArray(new String[]{});
        }
        return appPms;
    }

    /**
     * 单例
     */
    public static PermissionManager getInstance() {
        try {

            // The lock is released in finally, so an exception in the constructor still frees it.
            lock.lock();
            if (instance == null) {
                instance = new PermissionManager();
            }
        } finally {
            lock.unlock();
        }

        return instance;
    }

    /**
     * 获取未授权的权限
     *
     * @param activity
     * @param permissions
     * @return
     */
    private String[] getUngrantedPermissions(Activity activity, String[] permissions) {
        // Starts from the full list and removes each granted entry, keeping the input order. For
        // example, {CAMERA, LOCATION} with CAMERA granted gives {LOCATION}.
        List<String> deniedPermissionList = new ArrayList<>(Arrays.asList(permissions));
        for (String p : permissions) {
            //已授权的从集合中移除
            if (ContextCompat.checkSelfPermission(activity, p) == PackageManager.PERMISSION_GRANTED) {
                deniedPermissionList.remove(p);
            }
        }
        return deniedPermissionList.toArray(new String[]{});
    }

    /**
     * 获取AndroidManifest.xml里声明的权限
     *
     * @param context
     * @return 权限数组
     */
    private String[] getManifestPermissions(Context context) {
        PackageManager pm = context.getPackageManager();
        String[] permissions = null;

        try {
            // GET_PERMISSIONS is needed for requestedPermissions to be filled. Any failure is
            // printed, and null is returned.
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            permissions = packageInfo.requestedPermissions;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return permissions;
    }

    public PermissionCallback getListener() {
        return listener;
    }

    /**
     * 是否全部授权权限
     */
    protected boolean allGranted(@NonNull int[] grantResults) {
        boolean isAllGranted = true;

        // Stops at the first PERMISSION_DENIED; an empty results array counts as all granted.
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                isAllGranted = false;
                break;
            }
        }

        return isAllGranted;
    }

    /**
     * 设置回调
     *
     * @param listener
     */
    public void setListener(PermissionCallback listener) {
        this.listener = listener;
    }


    /**
     * 请求权限
     *
     * @param activity
     */
    protected void requestMissingPermissions(Activity activity) {
        String[] appPms = getDeclaredAppPermissions(activity);
        String[] finalPermissions = getUngrantedPermissions(activity, appPms);

        // Request code 200 is the value TGPermissionActivity compares against when the result
        // comes back.
        if (finalPermissions.length > 0) {
            ActivityCompat.requestPermissions(activity, finalPermissions, 200);
        } else {
            // With nothing left to ask for, success is reported directly. The calling activity,
            // normally TGPermissionActivity, is closed without a transition animation.
            if (listener != null) {
                listener.onAllGranted();
            }
            if (activity != null) {
                activity.finish();
                // 禁用activity的默认动画效果
                activity.overridePendingTransition(0, 0);
            }
        }
    }

    /**
     * 是否需要显示权限申请理由
     *
     * @param activity
     * @param permissions
     * @return
     */
    protected boolean shouldShowRationale(Activity activity, String... permissions) {
        // True as soon as any one permission would show a rationale, false for an empty list.
        for (String p : permissions) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, p)) {
                return true;
            }
        }
        return false;
    }


    /**
     * 请求权限
     */
    public void startPermissionActivity(Activity activity, String[] permissions) {

        // Stored before the activity launches, so its onCreate sees this list.
        this.appPermissions = permissions;
        int apilevel = Build.VERSION.SDK_INT;
        Log.e("","requestPermission() Build.VERSION.SDK_INT: " + apilevel);
        // Below API 23 permissions are granted at install time, so no activity is started and
        // onAllGranted fires immediately.
        if (apilevel >= Build.VERSION_CODES.M) {
            Intent intent = new Intent(activity, TGPermissionActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
            activity.startActivity(intent);
            activity.overridePendingTransition(0, 0);
        } else {
            if (listener != null) {
                listener.onAllGranted();
            }
        }
    }

}
