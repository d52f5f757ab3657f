package com.quavatra.base.util;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

/**
 * Background selectors built in code.
 */
public class SelectorHelp {
    /** normal by default, pressed while pressed. */
    public static Drawable newSeletor(Drawable normal, Drawable pressed) {
        StateListDrawable selector = new StateListDrawable();
        selector.addState(new int[]{android.R.attr.state_pressed}, pressed);
        selector.addState(new int[]{}, normal);
        return selector;
    }
}
