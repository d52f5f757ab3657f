/*
 * Base activity that adds skin theming, a transparent status bar and a single reusable progress
 * dialog on top of SwipeBackActivity. Every content view passed through setContentView gets the
 * status-bar treatment from setColor. The layout-id and single-view overloads also call
 * SkinManager.injectSkin on it. The activity registers with SkinManager in onCreate and
 * unregisters in onDestroy. showProgressDialog creates the dialog lazily, and closeProgressDialog
 * dismisses it on the UI thread.
 */
package com.quavatra.base.swipeactivity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.quavatra.base.view.MyProgressDialog;
import com.zhy.changeskin.SkinManager;

public class BaseSwipeBackActivity extends SwipeBackActivity {
    public static final String TAG = BaseSwipeBackActivity.class.getCanonicalName();
    private MyProgressDialog proDialog = null;

    /**
     * Acts only on API 19 and later. The status bar is made translucent so content can sit under
     * it, and a view whose id resource is named emptyView is shown if the given content contains
     * one. On API 21 and later, clearLP21 then replaces the translucency with a transparent bar
     * that the window draws itself.
     */
    public static void setColor(Activity act, View view) {
        if (Build.VERSION.SDK_INT >= 19) {
            Window window = act.getWindow();
            // 透明状态栏
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // The id is resolved by name at runtime, and getIdentifier returns 0 when the package
            // has no such id.
            int emptyViewId = view.getResources().getIdentifier("emptyView", "id", act.getPackageName());
            if (view != null && view.findViewById(emptyViewId) != null) {
                view.findViewById(emptyViewId).setVisibility(View.VISIBLE);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                clearLP21(window);
            }
        }

    }

    /**
     * Removes the translucent flags just added and asks for layout behind the status bar with
     * stable insets. It then lets the window paint the bar itself in a transparent color, which
     * keeps the full-bleed layout without the translucent overlay.
     */
    private static void clearLP21(Window window) {
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS |
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);

    }

    /**
     * Posts the dismissal to the UI thread so worker threads can call this. It does nothing if the
     * dialog was never created or is already hidden.
     */
    public void closeProgressDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (proDialog != null
                        && proDialog.isShowing()) {
                    proDialog.dismiss();
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister call in onDestroy.
        SkinManager.getInstance().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SkinManager.getInstance().unregister(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Inflating with a null parent means the root layout params from the XML are not applied.
        // The view then goes through setContentView(View), which handles the status bar and skin.
        View view = getLayoutInflater().inflate(layoutResID, null);
        this.setContentView(view);
        SkinManager.getInstance().injectSkin(view);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        setColor(this, view);
        SkinManager.getInstance().injectSkin(view);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        setColor(this, view);
    }

    /**
     * Lazily creates one cancelable dialog and reuses it on later calls. If it is already showing,
     * only its message text is replaced, so repeated calls update the dialog rather than stack new
     * ones.
     */
    public void showProgressDialog(String msg) {
        if (proDialog == null) {
            proDialog = new MyProgressDialog(this);
            proDialog.setCancelable(true);
        }
        if (!proDialog.isShowing()) {
            proDialog.show();
        }
        proDialog.loadingDialogText.setText(msg);
    }
}
