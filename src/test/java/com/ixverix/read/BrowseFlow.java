package com.ixverix.read;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;

import com.ixverix.read.activity.SplashActivity;
import com.quavatra.base.manager.SharedPreferencesUtil;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;

/** Test helper of the browse jobs: the program's start as a returning guest, and list gestures. */
public final class BrowseFlow {

    private BrowseFlow() {
    }

    public static Intent intent(Class<?> cls) {
        return new Intent(RuntimeEnvironment.getApplication(), cls);
    }

    /** Starts the splash as a guest who chose categories before; the intent it routes to. */
    public static Intent homeIntent() {
        AppFlow.boot();
        SharedPreferencesUtil.getInstance().putString("SELECT_CATEGORY", "3|4");
        AppFlow.open(intent(SplashActivity.class));
        Intent next = AppFlow.nextStarted(3000);
        assertEquals("com.ixverix.read.activity.HomeActivity", next.getComponent().getClassName());
        return next;
    }

    /** The home screen as the splash opens it. */
    public static Activity home() {
        return AppFlow.open(homeIntent());
    }

    /** Waits until the adapter holds n rows (background requests answer meanwhile). */
    public static void awaitCount(final Adapter adapter, final int n) throws Exception {
        AppFlow.waitFor(() -> adapter.getCount() == n, 8000);
        assertEquals(n, adapter.getCount());
    }

    /** Lets images fade in, then saves the picture (target/screens/NAME.png). */
    public static void shot(Activity activity, String name) throws Exception {
        AppFlow.screenshot(activity, name);
        AppFlow.idle(600);
        AppFlow.screenshot(activity, name);
    }

    /** What the list does when a fling stops with its last row on screen. */
    public static void scrollToEndAndStop(AbsListView list) throws Exception {
        Field f = AbsListView.class.getDeclaredField("mOnScrollListener");
        f.setAccessible(true);
        AbsListView.OnScrollListener l = (AbsListView.OnScrollListener) f.get(list);
        l.onScroll(list, 0, list.getCount(), list.getCount());
        l.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    public static void click(View v) {
        v.performClick();
        AppFlow.idle(900);
    }
}
