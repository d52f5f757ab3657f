package com.ixverix.read.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.ixverix.read.AppFlow;
import com.ixverix.read.R;
import com.ixverix.read.common.CommData;
import com.ixverix.read.getuser.UserGetActivity;
import com.ixverix.read.model.NovLibModel;
import com.ixverix.read.model.NovelModel;
import com.quavatra.base.db.CommDao;
import com.ixverix.read.utils.KouActionUtils;
import com.ixverix.read.view.readview.BaseReadView;
import com.quavatra.base.db.BaseOrmModel;
import com.quavatra.base.listener.IOrmHttpCallback;
import com.quavatra.base.manager.SharedPreferencesUtil;
import com.quavatra.base.util.BookUtil;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Test steps shared by the book jobs' tests: the program's start, a book from the server, the reader's page. */
public final class BookFlow {

    private BookFlow() {
    }

    /** From the launcher through the host to the splash and its welcome, which loads the categories. */
    public static void start() throws Exception {
        start(false);
    }

    /**
     * As start, where the first-time user goes through the welcome to its last page and taps its
     * button, or (enter) taps 进入 on its first page; the channel settings have come.
     */
    public static void start(boolean enter) throws Exception {
        AppFlow.boot();
        // The database helper is a singleton that outlives a test in this JVM: an empty shelf first.
        CommDao.deleteClass(NovLibModel.class);
        AppFlow.open(AppFlow.launcherIntent());
        Activity splash = AppFlow.open(AppFlow.nextStarted(7000));
        if (enter) {
            splash.findViewById(R.id.btnGoin).performClick();
            assertEquals(UserGetActivity.class.getName(), AppFlow.nextStarted(500).getComponent().getClassName());
        } else {
            ((ViewPager) splash.findViewById(R.id.welcome_pager)).setCurrentItem(2, false);
            AppFlow.idle(100);
            splash.findViewById(R.id.welcome_button).performClick();
        }
        // the reader's pay check reads the first load's time
        assertEquals(enter, SharedPreferencesUtil.getInstance().getString("first_load_app") == null);
        assertTrue(AppFlow.waitFor(() -> CommData.sortsMap != null && CommData.sortsMap.size() > 1
                && SharedPreferencesUtil.getInstance().getString("luomi_channel") != null, 5000));
    }

    /** The book as a list of the book city hands it on (search by id). */
    @SuppressWarnings("unchecked")
    public static NovelModel novel(String id) throws Exception {
        List<NovelModel> got = new ArrayList<>();
        KouActionUtils.getNovelsByZip("search", 1, 2, "", id, new IOrmHttpCallback() {
            @Override
            public void onResponselist(List<? extends BaseOrmModel> list) {
                got.addAll((List<NovelModel>) list);
            }
        });
        assertTrue(AppFlow.waitFor(() -> !got.isEmpty(), 5000));
        return got.get(0);
    }

    public static NovelInfoActivity detail(NovelModel novel) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NovelInfoActivity.class).putExtra("article", novel);
        return (NovelInfoActivity) AppFlow.open(intent);
    }

    /** Opens the reader by the intent a screen started and waits until a page shows text. */
    public static ReadActivity reader(Intent intent) throws Exception {
        ReadActivity read = (ReadActivity) AppFlow.open(intent);
        BaseReadView page = page(read);
        assertTrue(AppFlow.waitFor(() -> !page.getHeadLine().isEmpty(), 8000));
        closeGuide(read);
        return read;
    }

    /** Taps away the first-read guide that lies over the page. */
    public static void closeGuide(Activity read) {
        FrameLayout frame = read.findViewById(R.id.flReadWidget);
        if (frame.getChildCount() > 1) frame.getChildAt(1).performClick();
    }

    /** Waits until the reader has the chapter's text on disk (downloaded or prefetched). */
    public static void cached(String id, int chapter) throws Exception {
        assertTrue(AppFlow.waitFor(() -> BookUtil.getChapterFile(id, chapter) != null, 5000));
    }

    public static BaseReadView page(Activity read) {
        return ReflectionHelpers.getField(read, "mPageWidget");
    }

    /** A tap at a fraction of the view's width, half way down. */
    public static void tap(View view, float fx) {
        tap(view, fx, 0.5f);
    }

    /** A tap at fractions of the view's width and height. */
    public static void tap(View view, float fx, float fy) {
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() * fx, y = view.getHeight() * fy;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        AppFlow.idle(400);
    }

    /** A picture of a view outside the activity's window (popup lists). */
    public static void shot(View root, String name) throws Exception {
        Bitmap b = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(b));
        File f = new File("target/screens/" + name + ".png");
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
