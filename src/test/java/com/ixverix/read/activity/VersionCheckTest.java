/*
 * Runs the app's update check against a served version file and follows each answer to its end: no
 * dialog, a dialog that can or cannot be dismissed, a download that ends in an install intent and
 * a notification, or a market link. AccountFlow.serve sets the text behind "update.txt" and
 * "app.apk", and the After method empties both, so each test begins with no update on offer. The
 * About test starts the check by tapping the version row. The Home tests go through homeDialog,
 * which boots, serves the file, opens Home and keeps it in the home field for later finishing
 * checks.
 */
package com.ixverix.read.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.ixverix.read.AppFlow;
import com.ixverix.read.R;
import com.quavatra.base.util.CommonData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The server's version file decides on an update; the APK comes down to a file. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VersionCheckTest {

    /**
     * Download address for the About test; the file saved from it must end up holding the text
     * served as "app.apk".
     */
    private static final String APK = "https://www.reader.example/android/com.ixverix.read/app.apk";
    /**
     * Set by homeDialog so a test can check, after pressing a dialog button, whether Home is
     * finishing.
     */
    private Activity home;

    /** The version file of the installed version 16 (2.2.8) with these fields. */
    private static String version(int code, int isupdate, String forceUpdates, String loadUrl) {
        // Joins the fields without escaping, so the strings must hold no quote; version(17, 1,
        // "2.2.7", "") gives versionCode 17, isupdate 1, forceUpdates "2.2.7" and an empty
        // loadUrl.
        return "{\"versionCode\":" + code + ",\"isupdate\":" + isupdate + ",\"forceUpdates\":\"" + forceUpdates
                + "\",\"appname\":\"小说阅读\",\"description\":\"新章节提醒\",\"loadUrl\":\"" + loadUrl + "\"}";
    }

    /**
     * An empty version file means no update, which the About test's first tap relies on.
     */
    @After
    public void restore() throws Exception {
        AccountFlow.serve("update.txt", "");
        AccountFlow.serve("app.apk", "");
    }

    @Test
    public void aboutChecksThenDownloadsTheApk() throws Exception {
        AppFlow.boot();
        // As the splash screen sets it up.
        CommonData.ALBUM_PATH = Environment.getExternalStorageDirectory() + "/Book/";
        // The APK is saved into this folder, so it must exist before the download starts.
        new File(CommonData.ALBUM_PATH).mkdirs();
        Activity about = AccountFlow.open(AboutActivity.class);
        assertEquals("V2.2.8", AccountFlow.text(about, R.id.versionName));
        AccountFlow.tap(about.findViewById(R.id.layoutVersion));
        // With the empty version file left after boot, the check ends in the "already latest"
        // toast; waitFor polls for up to 5000 ms.
        assertTrue(AppFlow.waitFor(() -> (CommonData.APP_NAME + ":当前已经是最新版本").equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        AccountFlow.serve("app.apk", "APK-17");
        // Version 17 is above the installed 16, isupdate 0 keeps the update optional, and a
        // non-empty loadUrl makes the positive button download rather than open the market.
        AccountFlow.serve("update.txt", version(17, 0, "", APK));
        AccountFlow.tap(about.findViewById(R.id.layoutVersion));
        assertTrue(AppFlow.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 5000));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("小说阅读升级", shadowOf(dialog).getTitle());
        // The title joins appname with "升级", and the message puts the description under "更新内容".
        assertEquals("更新内容\n新章节提醒", shadowOf(dialog).getMessage());
        AppFlow.screenshot(about, "about-update");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        File apk = new File(CommonData.ALBUM_PATH, CommonData.APP_NAME + ".apk");
        // Waits up to 5000 ms for the install intent, which follows the finished write, so the
        // read below sees the whole body.
        Intent install = AppFlow.nextStarted(5000);
        assertEquals("APK-17", new String(Files.readAllBytes(apk.toPath()), "UTF-8"));
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The provider URI maps ALBUM_PATH under external storage to "external/Book/", with the
        // file name encoded.
        assertEquals("content://com.ixverix.read.fileprovider/external/Book/" + Uri.encode(apk.getName()), install.getData().toString());
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // The download's notification, id 3, ends with a completion title.
        assertEquals("下载完成", shadowOf(shadowOf(nm).getNotification(3)).getContentTitle());
    }

    /** Home's check with this version file: its dialog, or null when none came. */
    private AlertDialog homeDialog(String file) throws Exception {
        AppFlow.boot();
        AccountFlow.serve("update.txt", file);
        home = AppFlow.open(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
        // The wait's result is ignored, so after 3000 ms with no dialog this returns null and the
        // caller decides.
        AppFlow.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 3000);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void noDialogForTheInstalledVersion() throws Exception {
        // An equal versionCode of 16 brings no dialog, even with isupdate set.
        assertNull(homeDialog(version(16, 1, "", "")));
    }

    @Test
    public void optionalUpdateCanBeDeclined() throws Exception {
        AlertDialog dialog = homeDialog(version(17, 0, "", ""));
        assertTrue(shadowOf(dialog).isCancelable());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Lets the click's handlers run before the activity state is read.
        AppFlow.idle(100);
        assertFalse(home.isFinishing());
    }

    @Test
    public void forcedUpdateLeavesHomeOnCancel() throws Exception {
        // isupdate 1 with forceUpdates naming only 2.2.7, not the installed 2.2.8, makes the
        // dialog non-cancelable, and declining it finishes Home.
        AlertDialog dialog = homeDialog(version(17, 1, "2.2.7", ""));
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AppFlow.idle(100);
        assertTrue(home.isFinishing());
    }

    @Test
    public void versionListedInForceUpdatesIsNotForced() throws Exception {
        // forceUpdates is comma-separated; listing the installed 2.2.8 keeps the dialog cancelable
        // although isupdate is 1.
        AlertDialog dialog = homeDialog(version(17, 1, "2.2.7,2.2.8", ""));
        assertTrue(shadowOf(dialog).isCancelable());
    }

    @Test
    public void upgradeWithoutApkUrlOpensTheMarket() throws Exception {
        // An empty loadUrl sends the positive button to a market link for the package, and Home
        // finishes.
        homeDialog(version(17, 0, "", "")).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppFlow.idle(100);
        assertEquals("market://details?id=com.ixverix.read", shadowOf(home).getNextStartedActivity().getData().toString());
        assertTrue(home.isFinishing());
    }
}
