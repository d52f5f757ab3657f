// Small replacement for the zhy changeskin library: applies the default skin's resources to views
// tagged "skin:<resName>:<background|textColor|src>".
package com.zhy.changeskin;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

public class SkinManager {

    private static final SkinManager INSTANCE = new SkinManager();
    private Context mContext;

    public static SkinManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        mContext = context.getApplicationContext();
    }

    public void register(Activity activity) {
        injectSkin(activity.findViewById(android.R.id.content));
    }

    public void unregister(Activity activity) {
    }

    public void injectSkin(View view) {
        if (view == null)
            return;
        Object tag = view.getTag();
        if (tag instanceof String && ((String) tag).startsWith("skin:")) {
            String[] parts = ((String) tag).split(":");
            if (parts.length == 3)
                apply(view, parts[1], parts[2]);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++)
                injectSkin(group.getChildAt(i));
        }
    }

    private void apply(View view, String name, String attr) {
        Context context = mContext != null ? mContext : view.getContext();
        Resources res = context.getResources();
        String pkg = context.getPackageName();
        int color = res.getIdentifier(name, "color", pkg);
        int drawable = res.getIdentifier(name, "drawable", pkg);
        if ("background".equals(attr)) {
            if (drawable != 0)
                view.setBackgroundResource(drawable);
            else if (color != 0)
                view.setBackgroundColor(res.getColor(color));
        } else if ("textColor".equals(attr) && view instanceof TextView && color != 0) {
            ((TextView) view).setTextColor(res.getColorStateList(color));
        } else if ("src".equals(attr) && view instanceof ImageView && drawable != 0) {
            ((ImageView) view).setImageResource(drawable);
        }
    }
}
