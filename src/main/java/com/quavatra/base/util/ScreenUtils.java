/*
 * Converts dp to pixels with the system density, rounded: 10 dp at density 2.75 gives 28.
 */
package com.quavatra.base.util;

import android.content.res.Resources;

/**
 * Screen size helpers.
 */
public class ScreenUtils {
    public static int dpToPxInt(float dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
