/*
 * Converts dp to pixels, rounded: 11 dp at density 1.5 gives 17.
 */
package app.common.util;

import android.content.Context;

public class DensityUtil {
    // dp转px
    public static int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
