/*
 * A Robolectric test signs in from the mine screen, fills the edit screen twice through its
 * pickers, and checks the saved profile by rebuilding the user from only the phone number and
 * asking the server. The edit helper opens the screen from tvEdit, sets the nickname, the sex from
 * a popup and the birthday and city from wheel dialogs. It returns the activity unsaved, so the
 * caller decides when to tap imgSave. The avatar goes through gallery pick, crop and upload, each
 * step answered by hand with receiveResult on the intent the screen started. The current user is
 * static in UserCenter and is read after each save.
 */
package com.ixverix.read.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;

import com.ixverix.read.AppFlow;
import com.ixverix.read.R;
import com.ixverix.read.common.UserCenter;
import com.ixverix.read.model.MissUser;
import com.ixverix.read.view.datepicker.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The profile (home's 我的, login there) and its edit (name, sex, birthday, city, avatar), kept by the server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UserEditActivityTest {

    /**
     * The account phone; the uploaded photo URL is expected to contain it.
     */
    private static final String PHONE = "13700004444";

    /** Fills the edit screen the mine screen opens, saves, and hands the result back. */
    private static Activity edit(Activity mine, String nick, int sexRow, int year, int province) throws Exception {
        AccountFlow.tap(mine.findViewById(R.id.tvEdit));
        // The intent tvEdit started is built into a live activity by AppFlow.open.
        Activity edit = AppFlow.open(shadowOf(mine).getNextStartedActivity());
        ((EditText) edit.findViewById(R.id.nickename)).setText(nick);
        AccountFlow.tap(edit.findViewById(R.id.sex_lay));
        // The sex choice sits in a popup window, reached through the application shadow's latest
        // popup; sex_wo shows 女 and sex_man shows 男.
        AccountFlow.tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(sexRow));
        AccountFlow.tap(edit.findViewById(R.id.data_lay));
        Dialog date = ShadowDialog.getLatestDialog();
        ((WheelView) date.findViewById(R.id.year)).setCurrentItem(year - 1949);
        ((WheelView) date.findViewById(R.id.month)).setCurrentItem(4);
        ((WheelView) date.findViewById(R.id.day)).setCurrentItem(0);
        date.findViewById(R.id.rightButtonForDatePicker).performClick();
        AccountFlow.tap(edit.findViewById(R.id.city_lay));
        Dialog city = ShadowDialog.getLatestDialog();
        ((WheelView) city.findViewById(R.id.year)).setCurrentItem(province);
        city.findViewById(R.id.rightButtonForDatePicker).performClick();
        return edit;
    }

    @Test
    public void editIsSavedByTheServerAndShownAfterARestart() throws Exception {
        AppFlow.boot();
        UserCenter.logout();
        Activity mine = AccountFlow.mine();
        AccountFlow.tap(mine.findViewById(R.id.btn_login));
        AccountFlow.back(mine, AccountFlow.login(shadowOf(mine).getNextStartedActivity(), PHONE));

        // An empty nickname makes the first save fail with the toast asking for all profile
        // fields.
        Activity edit = edit(mine, "", R.id.sex_wo, 1990, 0);
        assertEquals("女", AccountFlow.text(edit, R.id.sex));
        AccountFlow.tap(edit.findViewById(R.id.imgSave));
        assertEquals("请完善所有个人资料！", ShadowToast.getTextOfLatestToast());
        ((EditText) edit.findViewById(R.id.nickename)).setText("书虫");
        // The avatar: from the gallery, cropped, uploaded to the photo host.
        AccountFlow.tap(edit.findViewById(R.id.img_photo));
        // Item 1 of the avatar dialog is the gallery choice, which starts the pick for a result.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent pick = shadowOf(edit).getNextStartedActivityForResult().intent;
        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.jpg");
        // A 300x300 magenta JPEG is written to the cache dir and returned as the picked file; the
        // crop request must point at its Uri.
        Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.MAGENTA);
        try (FileOutputStream out = new FileOutputStream(picked)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent crop = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(Uri.fromFile(picked), crop.getData());
        // The crop's EXTRA_OUTPUT path is where the screen reads the cropped image, so a 200x200
        // JPEG is written there before the RESULT_OK reply.
        try (FileOutputStream out = new FileOutputStream(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())) {
            Bitmap.createScaledBitmap(bitmap, 200, 200, true).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(edit).receiveResult(crop, Activity.RESULT_OK, new Intent());
        // The photo becomes an http URL only once the upload returns, so the wait runs before the
        // prefix is checked.
        assertTrue(AppFlow.waitFor(() -> UserCenter.getCurrentUser().photo.startsWith("http"), 5000));
        String photo = UserCenter.getCurrentUser().photo;
        assertTrue(photo.startsWith("http://photos.example/user_" + PHONE + "_"));
        AppFlow.screenshot(edit, "edit");
        AccountFlow.tap(edit.findViewById(R.id.imgSave));
        // Save finishes the edit screen once the server accepts it; back returns to mine, which
        // then shows the new name.
        assertTrue(AppFlow.waitFor(edit::isFinishing, 5000));
        AccountFlow.back(mine, edit);
        assertTrue(AppFlow.waitFor(() -> "书虫".equals(AccountFlow.text(mine, R.id.tvUserName)), 5000));

        // A second edit over the first.
        Activity again = edit(mine, "夜读人", R.id.sex_man, 1985, 1);
        AccountFlow.tap(again.findViewById(R.id.imgSave));
        assertTrue(AppFlow.waitFor(again::isFinishing, 5000));
        AccountFlow.back(mine, again);
        assertTrue(AppFlow.waitFor(() -> "夜读人".equals(AccountFlow.text(mine, R.id.tvUserName)), 5000));

        // A restart with no local copy but the account name: the start-up refresh asks the server.
        MissUser bare = new MissUser();
        bare.userName = PHONE;
        // A user holding only userName replaces the local profile, and getYkUser refreshes it, so
        // every field checked below must come from the server's copy of the second edit.
        UserCenter.changeUser(bare);
        UserCenter.getYkUser();
        assertTrue(AppFlow.waitFor(() -> "夜读人".equals(UserCenter.getCurrentUser().nickName), 5000));
        AccountFlow.tap(mine.findViewById(R.id.tvEdit));
        Activity shown = AppFlow.open(shadowOf(mine).getNextStartedActivity());
        assertEquals("夜读人", AccountFlow.text(shown, R.id.nickename));
        assertEquals("男", AccountFlow.text(shown, R.id.sex));
        assertEquals("1985-05-01", AccountFlow.text(shown, R.id.birth));
        assertEquals("天津-天津", AccountFlow.text(shown, R.id.city));
        assertEquals(photo, UserCenter.getUserIconUrl());
        // Decoding the fetched bytes shows an image was really uploaded, not only that a URL was
        // stored.
        try (InputStream in = new URL(photo).openStream()) {
            assertNotNull(BitmapFactory.decodeStream(in));
        }
        AppFlow.screenshot(shown, "edit-after-restart");
    }
}
