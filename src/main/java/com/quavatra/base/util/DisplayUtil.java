package com.quavatra.base.util;

import android.content.res.Resources;

/**
 * dp to px with the screen density.
 */
public class DisplayUtil {
    public static int dip2px(float dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
