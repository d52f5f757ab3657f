/*
 * Builds a titleless loading dialog in code: a vertical, centred LinearLayout with 20 dp padding.
 * It holds a spinning ProgressBar above a TextView, which callers fill through the public
 * loadingDialogText field.
 */
package com.quavatra.base.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quavatra.base.util.DisplayUtil;

/**
 * Loading dialog: a spinner above a message line (loadingDialogText).
 */
public class MyProgressDialog extends Dialog {
    public TextView loadingDialogText;

    public MyProgressDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        int pad = DisplayUtil.dip2px(20);
        layout.setPadding(pad, pad, pad, pad);
        layout.addView(new ProgressBar(context));
        loadingDialogText = new TextView(context);
        loadingDialogText.setGravity(Gravity.CENTER);
        layout.addView(loadingDialogText);
        setContentView(layout);
        // A tap outside doesn't dismiss the dialog, but back still does, since it stays
        // cancelable.
        setCanceledOnTouchOutside(false);
    }
}
