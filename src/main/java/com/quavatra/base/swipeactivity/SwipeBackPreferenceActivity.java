/*
 * PreferenceActivity variant of swipe-back support that forwards its lifecycle to a
 * SwipeBackActivityHelper. It routes the SwipeBackActivityBase methods through the helper's
 * SwipeBackLayout. The helper is created in onCreate, so getSwipeBackLayout and the methods using
 * it need onCreate to have run.
 */
package com.quavatra.base.swipeactivity;

import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.View;

public class SwipeBackPreferenceActivity extends PreferenceActivity implements
        SwipeBackActivityBase {
    private SwipeBackActivityHelper mHelper;

    /**
     * Views missing from the activity's own hierarchy are looked up through the helper as a
     * fallback.
     */
    @Override
    public View findViewById(int id) {
        View v = super.findViewById(id);
        if (v == null && mHelper != null)
            return mHelper.findViewById(id);
        return v;
    }

    @Override
    public SwipeBackLayout getSwipeBackLayout() {
        return mHelper.getSwipeBackLayout();
    }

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
    public void scrollToFinishActivity() {
        getSwipeBackLayout().scrollToFinishActivity();
    }

    @Override
    public void setSwipeBackEnable(boolean enable) {
        getSwipeBackLayout().setEnableGesture(enable);
    }
}
