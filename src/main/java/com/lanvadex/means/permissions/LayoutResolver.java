/*
 * Returns the integer id of the layout resource with the given name in the context's own package,
 * or 0 when no layout has that name.
 */
package com.lanvadex.means.permissions;

import android.content.Context;
import android.content.res.Resources;

public class LayoutResolver {
    public static int getLayoutId(Context context, String layoutName) {
        Resources resources = context.getResources();
        int layoutid = resources.getIdentifier(layoutName, "layout", context.getPackageName());
        return layoutid;
    }
}
