/*
 * Checks the start path: the launcher intent names NuNuMainActivity, which starts SplashActivity
 * and finishes itself.
 */
package com.ixverix.read;

import android.app.Activity;
import android.content.Intent;

import com.ixverix.read.activity.SplashActivity;
import com.quavatra.nunu.NuNuMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** The host screen opens the reader's splash after its wait (2 s, or 6 s for a new guest), then closes. */
    @Test
    public void launcherOpensTheHostThenTheSplash() {
        AppFlow.boot();
        Intent launch = AppFlow.launcherIntent();
        assertEquals(NuNuMainActivity.class.getName(), launch.getComponent().getClassName());
        Activity host = AppFlow.open(launch);

        // 7000 ms leaves room past the longest 6 s wait.
        Intent next = AppFlow.nextStarted(7000);
        assertNotNull(next);
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
        // The host must be finishing once it has started the splash.
        assertTrue(host.isFinishing());

        Activity splash = AppFlow.open(next);
        // The splash's main layout must be visible once it is created.
        assertEquals(android.view.View.VISIBLE, splash.findViewById(R.id.layout).getVisibility());
    }
}
