/*
 * Base activity whose screen can be dragged off from the left edge. onCreate builds a
 * SwipeBackActivityHelper, which clears the window background and creates a SwipeBackLayout;
 * onPostCreate then moves the window content into that layout. The other methods pass through to
 * the layout, so they need onCreate to have run first.
 */
package com.quavatra.base.swipeactivity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

/**
 * Activity closed by an edge swipe to the right.
 */
public class SwipeBackActivity extends Activity implements SwipeBackActivityBase {
    private SwipeBackActivityHelper mHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHelper = new SwipeBackActivityHelper(this);
        mHelper.onActivityCreate();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        mHelper.onPostCreate();
    }

    @Override
    public View findViewById(int id) {
        View v = super.findViewById(id);
        // mHelper is still null before onCreate, so only the window is searched then.
        if (v == null && mHelper != null) {
            return mHelper.findViewById(id);
        }
        return v;
    }

    @Override
    public SwipeBackLayout getSwipeBackLayout() {
        return mHelper.getSwipeBackLayout();
    }

    @Override
    public void setSwipeBackEnable(boolean enable) {
        getSwipeBackLayout().setEnableGesture(enable);
    }

    @Override
    public void scrollToFinishActivity() {
        getSwipeBackLayout().scrollToFinishActivity();
    }
}
