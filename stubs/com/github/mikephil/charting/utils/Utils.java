// Stand-in for the MPAndroidChart chart library: display sizes and the platform level.
package com.github.mikephil.charting.utils;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

public final class Utils {

    private static DisplayMetrics metrics;

    private Utils() {
    }

    public static void init(Context context) {
        metrics = context.getResources().getDisplayMetrics();
    }

    /** Before init the value is returned as it is. */
    public static float convertDpToPixel(float dp) {
        // Unlike the library, this stub logs no error before init.
        return metrics == null ? dp : dp * metrics.density;
    }

    public static int getSDKInt() {
        return Build.VERSION.SDK_INT;
    }
}
