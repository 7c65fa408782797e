package util;

import android.content.Context;

/**
 * Conversions between density-independent and device pixels.
 */
public class DisplayUtil {

    public static float dpToPx(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }
}
