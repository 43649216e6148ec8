/*
 * Converts dp to whole pixels by rounding, so 3dp at density 1.5 is 4.5 and gives 5.
 */
package com.calvito.wallpaper.util;

import android.content.Context;

public class UIUtils {
    public static int dip2px(float dpValue, Context context) {
        return Math.round(dpValue * context.getResources().getDisplayMetrics().density);
    }
}
