package com.ixverix.read.utils;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ixverix.read.AppFlow;
import com.quavatra.base.manager.SharedPreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AdamHelpersTest {

    /**
     * The reader's pay overlay calls showhasReadBanner, onResume and onDestroy on its banner box:
     * the ad SDK stand-in reports no ad and the box stays empty.
     */
    @Test
    public void readerBannerBoxStaysEmptyWhenNoAdComes() {
        AppFlow.boot();
        // no ad weights are stored (nothing in the program writes them): the SY banner is asked
        SharedPreferencesUtil.getInstance().putString("sy_channel", "");
        SharedPreferencesUtil.getInstance().putString("gdt_channel", "");
        Activity reader = Robolectric.buildActivity(Activity.class).setup().get();
        RelativeLayout banlayout = new RelativeLayout(reader);
        reader.setContentView(banlayout);
        AdamHelpers.getInstance().showhasReadBanner(banlayout);
        AdamHelpers.getInstance().onResume(banlayout);
        AppFlow.idle(300);
        assertEquals(0, banlayout.getChildCount());

        // with a GDT weight the draw may also take the GDT banner (an empty view is kept) or native ad
        SharedPreferencesUtil.getInstance().putString("gdt_channel", "1");
        for (int i = 0; i < 6; i++) {
            AdamHelpers.getInstance().showhasReadBanner(banlayout);
        }
        AppFlow.idle(300);
        SharedPreferencesUtil.getInstance().putString("gdt_channel", "");
        for (int i = 0; i < banlayout.getChildCount(); i++) {
            assertEquals(0, ((ViewGroup) banlayout.getChildAt(i)).getChildCount());
        }
        AdamHelpers.getInstance().onDestroy();
        assertEquals(0, banlayout.getChildCount());
    }
}
