package com.ixverix.read.utils;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * A coloured strip the height of the status bar, behind the content; its background can be
 * changed later (0 hides it).
 */
public class StatusBarCompat {

    public static View compat(Activity activity, int color) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        View view = content.findViewWithTag(StatusBarCompat.class);
        if (view == null) {
            view = new View(activity);
            view.setTag(StatusBarCompat.class);
            int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
            int height = id > 0 ? activity.getResources().getDimensionPixelSize(id) : ScreenUtils.dpToPxInt(24);
            content.addView(view, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        }
        view.setBackgroundColor(color);
        return view;
    }
}
