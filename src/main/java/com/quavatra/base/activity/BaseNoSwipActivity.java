/*
 * Base screen that builds itself in a fixed order once created and holds one reusable progress
 * dialog. Subclasses supply the layout id and three hooks; lookups in initHolder can rely on the
 * layout being set, and initData runs before listeners are bound. The dialog is created lazily and
 * dismissed when the screen is destroyed.
 */
package com.quavatra.base.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.quavatra.base.view.MyProgressDialog;

/**
 * Template screen: onCreate sets mContext and the layout of getLayoutId(), then runs initHolder()
 * (find views), initData() and bindListener(). Also show/hide helpers and a loading dialog.
 */
public abstract class BaseNoSwipActivity extends Activity {
    protected Context mContext;
    private MyProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the hooks run so they can use mContext.
        mContext = this;
        setContentView(getLayoutId());
        initHolder();
        initData();
        bindListener();
    }

    protected abstract int getLayoutId();

    protected abstract void initHolder();

    protected abstract void initData();

    protected abstract void bindListener();

    /**
     * Null entries are skipped, so views absent from the layout can be passed.
     */
    protected void visible(View... views) {
        for (View view : views) {
            if (view != null) {
                view.setVisibility(View.VISIBLE);
            }
        }
    }

    protected void gone(View... views) {
        for (View view : views) {
            if (view != null) {
                view.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Needs a non-null view, unlike visible and gone.
     */
    protected boolean isVisible(View view) {
        return view.getVisibility() == View.VISIBLE;
    }

    /** Shows the loading dialog (one per screen, reused). */
    public void showDialog() {
        if (progressDialog == null) {
            progressDialog = new MyProgressDialog(this);
            // Cancelable, so the back key can close it without dismissDialog.
            progressDialog.setCancelable(true);
        }
        // Skips showing on a finishing screen, and showing twice.
        if (!isFinishing() && !progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    public void dismissDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissed before the window goes, so the dialog is not left attached to a destroyed
        // activity.
        dismissDialog();
        super.onDestroy();
    }
}
