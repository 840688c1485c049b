/*
 * Answers whether the screen has a notch and, for four device vendors, how large it is or where it
 * sits. hasNotch uses the platform cutout on API 28 and later; below that it tries the vendor
 * checks in order and stops at the first true. The size getters work alone: only the vivo height
 * checks for a notch first, the others return whatever the vendor source reports.
 */
package app.common.util;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.WindowInsets;

import java.lang.reflect.Method;

/**
 * 刘海屏判断。API 28+ uses the window's DisplayCutout; older systems ask each vendor, by system
 * property or reflection. Any error reads as no notch (false, 0 or "").
 */
public class NotchUtil {

    public static boolean hasNotch(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // Root insets are null until the view is attached to a window, which reads as no
            // notch.
            WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
            if (insets == null) {
                return false;
            }
            DisplayCutout cutout = insets.getDisplayCutout();
            // A cutout with no bounding rectangles counts as no notch.
            return cutout != null && cutout.getBoundingRects().size() > 0;
        }
        return isXiaomiNotch() || isHuaweiNotch(activity) || isOppoNotch(activity) || isVivoNotch(activity);
    }

    // 小米
    public static boolean isXiaomiNotch() {
        // A missing property or a failed lookup reads as "", so only the exact value "1" counts.
        return "1".equals(getSystemProperty("ro.miui.notch"));
    }

    public static int getXiaomiNotchHeight(Context context) {
        return getAndroidDimen(context, "notch_height");
    }

    public static int getXiaomiNotchWidth(Context context) {
        return getAndroidDimen(context, "notch_width");
    }

    // 华为
    public static boolean isHuaweiNotch(Context context) {
        try {
            Class<?> cls = context.getClassLoader().loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method method = cls.getMethod("hasNotchInScreen");
            // The method is static, so the receiver passed to invoke is ignored; a missing class
            // or method gives false.
            return (Boolean) method.invoke(cls);
        } catch (Exception e) {
            return false;
        }
    }

    public static int getHuaweiNotchHeight(Context context) {
        try {
            Class<?> cls = context.getClassLoader().loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method method = cls.getMethod("getNotchSize");
            int[] size = (int[]) method.invoke(cls);
            // Returns the second element of the reported array; any reflection failure gives 0.
            return size[1];
        } catch (Exception e) {
            return 0;
        }
    }

    // oppo
    public static boolean isOppoNotch(Context context) {
        try {
            return context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
        } catch (Exception e) {
            return false;
        }
    }

    public static String getOppoNotchCoordinates() {
        return getSystemProperty("ro.oppo.screen.heteromorphism");
    }

    // vivo
    public static boolean isVivoNotch(Context context) {
        try {
            Class<?> cls = context.getClassLoader().loadClass("android.util.FtFeature");
            Method method = cls.getMethod("isFeatureSupport", int.class);
            // Any failure, including the class being absent, gives false.
            return (Boolean) method.invoke(cls, 0x00000020);
        } catch (Exception e) {
            return false;
        }
    }

    public static int getVivoNotchHeight(Context context) {
        // Without a notch the height is 0, not the fixed value below.
        if (!isVivoNotch(context)) {
            return 0;
        }
        // vivo的刘海高度固定为27dp
        return DensityUtil.dpToPx(context, 27);
    }

    private static int getAndroidDimen(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "dimen", "android");
        // getIdentifier gives 0 when the platform has no such dimen, which maps to 0 pixels.
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    private static String getSystemProperty(String key) {
        try {
            Class<?> cls = Class.forName("android.os.SystemProperties");
            Method method = cls.getMethod("get", String.class, String.class);
            // SystemProperties is not public API, so it is reached by reflection, with "" as the
            // default for an unset key.
            return (String) method.invoke(null, key, "");
        } catch (Exception e) {
            return "";
        }
    }
}
