package com.quavatra.base.forum.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The horizontal pager of the forum's picture viewer: the shared pager plus a jump to a page and
 * the current page index.
 */
public class MyScrollLayout extends com.quavatra.base.view.MyScrollLayout {
    private int current;

    public MyScrollLayout(Context context) {
        super(context);
    }

    public MyScrollLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void snapToScreen(int whichScreen) {
        current = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
        super.snapToScreen(whichScreen);
    }

    /** Jumps to the given page without sliding (before layout: the page shown first). */
    public void setScreen(int whichScreen) {
        snapToScreen(whichScreen);
        // Ends the slide at once, so the next layout scrolls straight to the page.
        computeScroll();
    }

    public int getCurrentScreen() {
        return current;
    }
}
