/*
 * Shows a splash layout and waits for the YueMinAppSDK login callback. Code 0 opens the reader
 * after 2000 ms, code 1 after 6000 ms, and both then close this screen. Code -1 closes it at once,
 * and any other code leaves the splash open.
 */
package com.quavatra.nunu;

import com.quavatra.base.activity.BaseNoSwipActivity;
import com.ixverix.read.ILPissonCall;
import com.ixverix.read.YueMinAppSDK;

public class NuNuMainActivity extends BaseNoSwipActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_splashnu;
    }

    @Override
    protected void initData() {

        YueMinAppSDK.createData(this, false, new ILPissonCall() {
            @Override
            public void onLogin(String userName, int code) {
                if (code == 0) {
                    YueMinAppSDK.runOnUiThreadDelay(new Runnable() {
                        @Override
                        public void run() {
                            // The reader must be started before finish(), so a new screen is on
                            // the stack when this one closes.
                            YueMinAppSDK.readBook(mContext);
                            finish();
                        }
                    }, 2000);

                } else if (code == 1) {
                    YueMinAppSDK.runOnUiThreadDelay(new Runnable() {
                        @Override
                        public void run() {
                            YueMinAppSDK.readBook(mContext);
                            finish();
                        }
                    }, 6000);

                } else if (code == -1) {
                    finish();

                }

            }
        });
    }

    @Override
    protected void initHolder() {

    }

    @Override
    protected void bindListener() {

    }
}
