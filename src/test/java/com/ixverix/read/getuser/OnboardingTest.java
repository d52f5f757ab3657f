/*
 * Walks a first run from the splash's enter button to Home. It passes through the user screen,
 * with its sex radio button and a birthday picker that shows the star sign, and then the category
 * screen. It then checks what the choices left behind: preference values, the seeded shelf rows in
 * CommDao and the guest account on the server. userScreen gives both tests the same starting
 * screen, and box finds a category checkbox by the tag that carries its sortId. The second test
 * covers the one-to-five rule and the skip path.
 */
package com.ixverix.read.getuser;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ixverix.read.AppFlow;
import com.ixverix.read.BrowseFlow;
import com.ixverix.read.R;
import com.ixverix.read.activity.HomeActivity;
import com.ixverix.read.activity.SplashActivity;
import com.ixverix.read.common.UserCenter;
import com.ixverix.read.model.MissUser;
import com.ixverix.read.model.NovLibModel;
import com.ixverix.read.utils.MyHuoUrlUtils;
import com.ixverix.read.view.datepicker.WheelView;
import com.quavatra.base.db.CommDao;
import com.quavatra.base.manager.SharedPreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static com.ixverix.read.BrowseFlow.click;
import static com.ixverix.read.BrowseFlow.intent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OnboardingTest {

    /** The splash's "enter" opens UserGetActivity. */
    private static Activity userScreen() {
        AppFlow.boot();
        Activity splash = AppFlow.open(intent(SplashActivity.class));
        // Gives the splash half a second to set up before its button is pressed.
        AppFlow.idle(500);
        splash.findViewById(R.id.btnGoin).performClick();
        // nextStarted(0) takes the intent the splash started, without waiting, and open launches
        // it.
        return AppFlow.open(AppFlow.nextStarted(0));
    }

    private static CheckBox box(Activity categories, String sortId) {
        // Yields null for a sortId with no box, since findViewWithTag then finds nothing.
        return (CheckBox) categories.findViewById(R.id.layoutCategorys).findViewWithTag(sortId);
    }

    /** Sex, a birthday from the picker with its sign, two categories; the shelf is seeded, home opens. */
    @Test
    public void choicesSeedTheShelfAndOpenHome() throws Exception {
        Activity user = userScreen();
        user.findViewById(R.id.rbtnFormale).performClick();
        click(user.findViewById(R.id.tvBirthday));
        // Index 2000 - 1949 = 51 on the year wheel picks 2000; month and day indexes are
        // zero-based, so 2 and 20 give 3 and 21, read back as "2000-3-21".
        Dialog picker = ShadowDialog.getLatestDialog();
        ((WheelView) picker.findViewById(R.id.year)).setCurrentItem(2000 - 1949);
        ((WheelView) picker.findViewById(R.id.month)).setCurrentItem(2);
        ((WheelView) picker.findViewById(R.id.day)).setCurrentItem(20);
        picker.findViewById(R.id.rightButtonForDatePicker).performClick();
        assertEquals("2000-3-21", ((TextView) user.findViewById(R.id.tvBirthday)).getText().toString());
        // March 21 is the first day of this sign's range, so the boundary day falls inside it.
        assertEquals("白羊座 3.21-4.19", ((TextView) user.findViewById(R.id.tvStars)).getText().toString());
        BrowseFlow.shot(user, "onboarding-user");
        click(user.findViewById(R.id.btnOk));
        // The male button stores "1" under "sex_select", and the birthday is stored under the key
        // "SELECT_SEX".
        assertEquals("1", SharedPreferencesUtil.getInstance().getString("sex_select"));
        assertEquals("2000-3-21", SharedPreferencesUtil.getInstance().getString("SELECT_SEX"));

        Activity categories = AppFlow.open(AppFlow.nextStarted(0));
        // One box per category, 16 in all.
        assertEquals(16, ((ViewGroup) categories.findViewById(R.id.layoutCategorys)).getChildCount());
        box(categories, "9").performClick();
        box(categories, "4").performClick();
        BrowseFlow.shot(categories, "onboarding-categories");
        categories.findViewById(R.id.btnCategoryGo).performClick();
        Intent home = AppFlow.nextStarted(0);
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // The mask tests only that the clear-task flag is set, whatever other flags come with it.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK, home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Ticked ids are joined with "|" in the order they were ticked, 9 before 4.
        assertEquals("9|4", SharedPreferencesUtil.getInstance().getString("SELECT_CATEGORY"));

        // The shelf holds the server's starter books, the liked categories first.
        assertTrue(AppFlow.waitFor(() -> CommDao.queryAll(NovLibModel.class).size() == 7, 5000));
        // Ascending _id gives the order in which the rows were inserted.
        List<NovLibModel> shelf = CommDao.queryWhere(NovLibModel.class).orderBy("_id", true).query();
        assertEquals("miyue_1002", shelf.get(0).articleId);
        assertEquals("miyue_1003", shelf.get(1).articleId);

        // The server keeps the choices on the guest account.
        final MissUser[] server = new MissUser[1];
        // The one-element array lets the callback hand the server's record out of the lambda;
        // logging in with the current user name and "yk" reads the guest account.
        MyHuoUrlUtils.getLogin(UserCenter.getCurrentUser().userName, "", "yk", r -> server[0] = (MissUser) r);
        assertTrue(AppFlow.waitFor(() -> server[0] != null, 5000));
        assertEquals("9|4", server[0].like);
        assertEquals("1", server[0].sex);
    }

    /** One to five categories: a sixth is unticked with a message, none is refused; "skip" still seeds the shelf. */
    @Test
    public void categoryChoiceNeedsOneToFive() throws Exception {
        Activity user = userScreen();
        // With nothing chosen, the OK button still moves on to the category screen.
        click(user.findViewById(R.id.btnOk));
        Activity categories = AppFlow.open(AppFlow.nextStarted(0));
        for (String id : new String[]{"1", "2", "3", "4", "5"}) {
            box(categories, id).performClick();
        }
        // With five already ticked, the sixth click is undone and a toast explains the limit.
        box(categories, "6").performClick();
        assertFalse(box(categories, "6").isChecked());
        assertEquals("最多只能选择5个类别！", ShadowToast.getTextOfLatestToast());

        // Clicking the same five again unticks them all, leaving none chosen.
        for (String id : new String[]{"1", "2", "3", "4", "5"}) {
            box(categories, id).performClick();
        }
        click(categories.findViewById(R.id.btnCategoryGo));
        assertEquals("请至少选择一个类别", ShadowToast.getTextOfLatestToast());
        // A null next intent shows that the go button started nothing.
        assertNull(AppFlow.nextStarted(0));

        // Skipping opens Home and seeds the same seven books, but leaves SELECT_CATEGORY unset.
        click(categories.findViewById(R.id.tvCategoryJump));
        assertEquals(HomeActivity.class.getName(), AppFlow.nextStarted(0).getComponent().getClassName());
        assertTrue(AppFlow.waitFor(() -> CommDao.queryAll(NovLibModel.class).size() == 7, 5000));
        assertNull(SharedPreferencesUtil.getInstance().getString("SELECT_CATEGORY"));
    }
}
