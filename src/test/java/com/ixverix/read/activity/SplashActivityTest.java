/*
 * Robolectric tests start SplashActivity under different stored states and check where it leads. A
 * first start shows the welcome and then onboarding, a returning guest goes home after about two
 * seconds, a signed-in user goes to the sex screen or home, and a denied READ_PHONE_STATE leads to
 * the permission screen. Routing is read from AppFlow.nextStarted with a wait in milliseconds,
 * where null means nothing started in that time. Further tests check CommData.sortsMap against its
 * 24-hour cache in preferences and the fixed fallback, and the start-up migration of old shelf
 * ids. State is shared through the preferences singleton and the database, seeded after
 * AppFlow.boot().
 */
package com.ixverix.read.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.ixverix.read.AppFlow;
import com.ixverix.read.R;
import com.ixverix.read.common.CommData;
import com.ixverix.read.common.UserCenter;
import com.ixverix.read.getuser.UserGetActivity;
import com.ixverix.read.model.MissUser;
import com.ixverix.read.model.NovLibModel;
import com.ixverix.read.model.SortModel;
import com.ixverix.read.permission.PermissionsActivity;
import com.ixverix.read.utils.KouActionUtils;
import com.ixverix.read.utils.MiSettManager;
import com.quavatra.base.db.CommDao;
import com.quavatra.base.manager.SharedPreferencesUtil;
import com.quavatra.base.manager.support.Constant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.ixverix.read.BrowseFlow.intent;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SplashActivityTest {

    /**
     * One accessor for the preferences singleton that the tests seed before opening the splash.
     */
    private static SharedPreferencesUtil prefs() {
        return SharedPreferencesUtil.getInstance();
    }

    /** A first start logs in a guest, loads the categories, shows the welcome and waits for "enter". */
    @Test
    public void firstStartShowsWelcomeThenEnterOpensOnboarding() throws Exception {
        AppFlow.boot();
        Activity splash = AppFlow.open(intent(SplashActivity.class));
        // 玄幻 for id "3" is the server's name; the cache test below stores 缓存 under the same id to
        // tell the sources apart.
        assertTrue(AppFlow.waitFor(() -> "玄幻".equals(CommData.sortsMap.get("3")), 5000));
        // A first start signs in a guest, whose user name begins with "yk_".
        assertEquals("yk_", UserCenter.getCurrentUser().userName.substring(0, 3));
        assertEquals(View.VISIBLE, splash.findViewById(R.id.layout).getVisibility());
        // Three seconds with nothing started shows the welcome holds the start until btnGoin is
        // clicked, unlike the two-second jump of a returning guest.
        assertNull(AppFlow.nextStarted(3000));
        AppFlow.screenshot(splash, "splash-welcome");

        splash.findViewById(R.id.btnGoin).performClick();
        assertEquals(UserGetActivity.class.getName(), AppFlow.nextStarted(0).getComponent().getClassName());
    }

    /** A guest who chose categories before goes home after two seconds, with no welcome. */
    @Test
    public void returningGuestGoesHome() {
        AppFlow.boot();
        // A stored SELECT_CATEGORY makes the guest a returning one, so the welcome layout stays
        // GONE.
        prefs().putString("SELECT_CATEGORY", "3");
        Activity splash = AppFlow.open(intent(SplashActivity.class));
        assertEquals(View.GONE, splash.findViewById(R.id.layout).getVisibility());
        // The two waits bracket the delay: nothing is started by 1.5 s, and home is started by 2.5
        // s.
        assertNull(AppFlow.nextStarted(1500));
        assertEquals(HomeActivity.class.getName(), AppFlow.nextStarted(1000).getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    /** A signed-in user goes to the sex screen first; with sex and categories home, the shelf seeded once. */
    @Test
    public void signedInUserRoutes() throws Exception {
        AppFlow.boot();
        MissUser user = new MissUser();
        user.userName = "13800000000";
        // like "9" reaches SELECT_CATEGORY on the way home (checked below), while a missing sex
        // sends the first start to UserGetActivity.
        user.like = "9";
        UserCenter.changeUser(user);
        UserCenter.setLoginSucess("phone");
        AppFlow.open(intent(SplashActivity.class));
        assertEquals(UserGetActivity.class.getName(), AppFlow.nextStarted(2500).getComponent().getClassName());

        // Sex is set on the same object and handed to changeUser again, so the second splash skips
        // the sex screen and goes home.
        user.sex = "1";
        UserCenter.changeUser(user);
        AppFlow.open(intent(SplashActivity.class));
        assertEquals(HomeActivity.class.getName(), AppFlow.nextStarted(2500).getComponent().getClassName());
        assertEquals("9", prefs().getString("SELECT_CATEGORY"));
        // The shelf ends with seven books; ordering by _id ascending makes row 0 the first
        // inserted, expected to be miyue_1003.
        assertTrue(AppFlow.waitFor(() -> CommDao.queryAll(NovLibModel.class).size() == 7, 5000));
        List<NovLibModel> shelf = CommDao.queryWhere(NovLibModel.class).orderBy("_id", true).query();
        assertEquals("miyue_1003", shelf.get(0).articleId);
    }

    /** Missing permissions open the permission screen: giving up there closes the splash, granting goes on. */
    @Test
    public void permissionScreenGatesTheStart() {
        AppFlow.boot();
        prefs().putString("SELECT_CATEGORY", "3");
        // Denying the permission on the application makes the splash start PermissionsActivity
        // before any routing.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        Activity refused = AppFlow.open(intent(SplashActivity.class));
        Intent gate = AppFlow.nextStarted(0);
        assertEquals(PermissionsActivity.class.getName(), gate.getComponent().getClassName());
        // receiveResult delivers the permission screen's answer as an activity result;
        // PERMISSIONS_DENIED finishes the splash.
        shadowOf(refused).receiveResult(gate, PermissionsActivity.PERMISSIONS_DENIED, null);
        assertTrue(refused.isFinishing());

        Activity granted = AppFlow.open(intent(SplashActivity.class));
        gate = AppFlow.nextStarted(0);
        shadowOf(granted).receiveResult(gate, PermissionsActivity.PERMISSIONS_GRANTED, null);
        assertEquals(HomeActivity.class.getName(), AppFlow.nextStarted(2500).getComponent().getClassName());
    }

    /** A returning guest who grants the permissions after the splash's two seconds still goes home. */
    @Test
    public void lateGrantStillGoesHome() {
        AppFlow.boot();
        prefs().putString("SELECT_CATEGORY", "3");
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        Activity splash = AppFlow.open(intent(SplashActivity.class));
        Intent gate = AppFlow.nextStarted(0);
        // Three seconds pass with only the gate started, longer than the two-second delay, so the
        // grant comes late and home must still follow.
        assertNull(AppFlow.nextStarted(3000));
        shadowOf(splash).receiveResult(gate, PermissionsActivity.PERMISSIONS_GRANTED, null);
        assertEquals(HomeActivity.class.getName(), AppFlow.nextStarted(2500).getComponent().getClassName());
    }

    /** The category map comes from the stored list for 24 h, then from the server, else from fixed ids. */
    @Test
    public void categoryMapCachedForADayWithFixedFallback() throws Exception {
        AppFlow.boot();
        SortModel cached = new SortModel();
        cached.sortId = "3";
        cached.sortName = "缓存";
        // A one-entry cached list with the name 缓存, which the server does not send, shows in the
        // map which source was used.
        prefs().putObject("last_sortList", new ArrayList<>(Arrays.asList(cached)));
        long now = System.currentTimeMillis();
        // 23 h is inside the 24 h window, so the map comes from the cache plus 16=其他; TreeMap
        // sorts the string keys, putting "16" before "3".
        prefs().putLong("last_request_sort_time", now - 23 * 3600 * 1000L);
        AppFlow.open(intent(SplashActivity.class));
        assertEquals("{16=其他, 3=缓存}", new java.util.TreeMap<>(CommData.sortsMap).toString());

        // 25 h is past the window: the server is asked, its 16 categories are stored and the
        // timestamp becomes now or later.
        prefs().putLong("last_request_sort_time", now - 25 * 3600 * 1000L);
        AppFlow.open(intent(SplashActivity.class));
        assertTrue(AppFlow.waitFor(() -> "玄幻".equals(CommData.sortsMap.get("3")), 5000));
        assertEquals(16, prefs().getObject("last_sortList", List.class).size());
        assertTrue(prefs().getLong("last_request_sort_time") >= now);

        // A reply the app cannot read (another key) gives the fixed ids and stores nothing.
        prefs().remove("last_sortList");
        prefs().putLong("last_request_sort_time", 0);
        // A different KouActionUtils.KEY makes the reply unreadable; the finally block restores
        // the static key for later tests even when the wait fails.
        String key = KouActionUtils.KEY;
        KouActionUtils.KEY = "another key";
        try {
            AppFlow.open(intent(SplashActivity.class));
            assertTrue(AppFlow.waitFor(() -> CommData.sortsMap.size() == 16, 5000));
        } finally {
            KouActionUtils.KEY = key;
        }
        assertEquals("穿越", CommData.sortsMap.get("1"));
        // The timestamp staying 0 and no stored list mean a failed reply is not cached, so the
        // next start asks the server again.
        assertEquals(0, prefs().getLong("last_request_sort_time"));
        assertNull(prefs().getObject("last_sortList", List.class));
    }

    /** createLibFile: shelf rows with old ids get the "miyue_" prefix, progress moves, old texts go. */
    @Test
    public void shelfIdsMigrateToThePrefixedForm() throws Exception {
        AppFlow.boot();
        prefs().putString("SELECT_CATEGORY", "3");
        // Two rows in the unprefixed form, each with a last-read chapter; after migration both ids
        // carry "miyue_" and lastReadChapterId is "".
        for (String id : new String[]{"1001", "1002"}) {
            NovLibModel row = new NovLibModel();
            row.articleId = id;
            row.articleName = "book " + id;
            row.lastReadChapterId = id + "_2";
            CommDao.createOrUpdateModel(row);
        }
        // Progress stored as 3, 10, 20 under "1001" must come back under "miyue_1001"; the wait
        // polls its first value.
        MiSettManager.getInstance().saveReadProgress("1001", 3, 10, 20);
        // An old text folder holding one file; the migration removes the whole folder, as the
        // exists check shows.
        File oldText = new File(Constant.PATH_TXT + "1001");
        oldText.mkdirs();
        new File(oldText, "1.txt").createNewFile();

        AppFlow.open(intent(SplashActivity.class));
        assertTrue(AppFlow.waitFor(() -> MiSettManager.getInstance().getReadProgress("miyue_1001")[0] == 3, 5000));
        List<NovLibModel> rows = CommDao.queryAll(NovLibModel.class);
        assertEquals(2, rows.size());
        for (NovLibModel row : rows) {
            assertTrue(row.articleId, row.articleId.equals("miyue_1001") || row.articleId.equals("miyue_1002"));
            assertEquals("", row.lastReadChapterId);
        }
        assertArrayEquals(new int[]{3, 10, 20}, MiSettManager.getInstance().getReadProgress("miyue_1001"));
        assertFalse(oldText.exists());

        // Only the first row is looked at: a shelf that starts with a new id stays as it is.
        NovLibModel old = new NovLibModel();
        old.articleId = "1003";
        CommDao.createOrUpdateModel(old);
        AppFlow.open(intent(SplashActivity.class));
        // 2.5 s gives the splash its delay, so the migration would have run; the one remaining
        // "1003" row shows it was skipped.
        AppFlow.idle(2500);
        assertEquals(1, CommDao.query(java.util.Collections.<String, Object>singletonMap("articleId", "1003"), NovLibModel.class).size());
    }
}
