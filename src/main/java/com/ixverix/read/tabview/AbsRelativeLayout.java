package com.ixverix.read.tabview;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * Base of the home-screen pages. Subclass constructors inflate getLayoutId() into this view and
 * then call initView, initData and bindListener themselves.
 */
public abstract class AbsRelativeLayout extends RelativeLayout {

    protected Context mContext;

    public AbsRelativeLayout(Context context) {
        super(context);
        mContext = context;
    }

    public abstract int getLayoutId();

    public abstract void initView();

    public abstract void initData();

    public abstract void bindListener();

    /** Results the hosting activity passes on to the page. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    protected void visible(View... views) {
        for (View view : views) {
            view.setVisibility(View.VISIBLE);
        }
    }

    protected void gone(View... views) {
        for (View view : views) {
            view.setVisibility(View.GONE);
        }
    }
}
