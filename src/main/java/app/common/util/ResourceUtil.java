/*
 * Each lookup goes through Resources.getIdentifier in the app's own package and differs only in
 * resource type: layout, id or drawable.
 */
package app.common.util;

import android.content.Context;

/**
 * 按名字查找本应用的资源id，找不到时为0。
 */
public class ResourceUtil {
    public static int getLayoutId(Context context, String name) {
        return context.getResources().getIdentifier(name, "layout", context.getPackageName());
    }

    public static int getId(Context context, String name) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }

    public static int getDrawableId(Context context, String name) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }
}
