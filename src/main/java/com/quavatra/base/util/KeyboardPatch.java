package com.quavatra.base.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Keeps a bottom bar above the soft keyboard in a translucent-status-bar window, where
 * adjustResize does not move it: the bar gets a bottom padding as tall as the keyboard.
 */
public class KeyboardPatch {
    private final View decorView;
    private final View contentView;
    private final int paddingBottom;
    private final ViewTreeObserver.OnGlobalLayoutListener listener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            Rect r = new Rect();
            decorView.getWindowVisibleDisplayFrame(r);
            // A small gap is the navigation bar, not the keyboard.
            int keyboard = decorView.getHeight() - r.bottom;
            int bottom = paddingBottom + (keyboard > decorView.getHeight() / 5 ? keyboard : 0);
            if (contentView.getPaddingBottom() != bottom) {
                contentView.setPadding(contentView.getPaddingLeft(), contentView.getPaddingTop(),
                        contentView.getPaddingRight(), bottom);
            }
        }
    };

    public KeyboardPatch(Activity activity, View contentView) {
        this.decorView = activity.getWindow().getDecorView();
        this.contentView = contentView;
        this.paddingBottom = contentView.getPaddingBottom();
    }

    public void enable() {
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(listener);
    }
}
