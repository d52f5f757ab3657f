package com.quavatra.base.listener;

import android.os.SystemClock;
import android.view.View;

/**
 * Click listener that drops a click arriving within MIN_CLICK_DELAY ms of the last accepted one.
 */
public abstract class NoDoubleViewClickListener implements View.OnClickListener {
    public static final long MIN_CLICK_DELAY = 800;
    private long lastClickTime = -MIN_CLICK_DELAY;

    @Override
    public void onClick(View v) {
        long now = SystemClock.uptimeMillis();
        if (now - lastClickTime >= MIN_CLICK_DELAY) {
            lastClickTime = now;
            onNoDoubleClick(v);
        }
    }

    public abstract void onNoDoubleClick(View v);
}
