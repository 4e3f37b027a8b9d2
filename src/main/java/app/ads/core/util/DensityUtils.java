/*
 * Converts dp to pixels by the display density. The int form rounds, so 1.5 dp at density 3.0
 * gives 4.5 and then 5.
 */
package app.ads.core.util;

import android.content.Context;

public final class DensityUtils {
    private DensityUtils() {
    }

    public static int dpToPx(Context context, float dp) {
        return Math.round(dpToPxFloat(context, dp));
    }

    public static float dpToPxFloat(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }
}
