// Stand-in for the zhy changeskin library: the app has only its default skin and no view is tagged
// for another, so there is nothing to apply.
package com.zhy.changeskin;

import android.app.Activity;
import android.content.Context;
import android.view.View;

public class SkinManager {

    private static final SkinManager INSTANCE = new SkinManager();

    public static SkinManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
    }

    public void register(Activity activity) {
    }

    public void unregister(Activity activity) {
    }

    public void injectSkin(View view) {
    }
}
