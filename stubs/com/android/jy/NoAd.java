// Stand-in for the "SY" (com.android.jy) ad SDK: delivers "no ad" on the main thread, as no ad server is reached.
package com.android.jy;

import android.os.Handler;
import android.os.Looper;

class NoAd {
    static final int CODE = -1;
    static final String MSG = "no ad";

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
