package com.ixverix.read.activity;

import android.content.Context;
import android.content.Intent;

import com.ixverix.read.AppFlow;
import com.ixverix.read.common.UserCenter;
import com.ixverix.read.model.MissUser;
import com.ixverix.read.utils.MyHuoUrlUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The reader's reading record: sent once per finished chapter, only for a signed-in reader. */
@RunWith(RobolectricTestRunner.class)
public class ReadActivityTest {

    private static Set<String> records() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("ReadRecord_preference", Context.MODE_PRIVATE)
                .getStringSet("record", new HashSet<String>());
    }

    private static void read(String id) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReadActivity.class)
                .putExtra(ReadActivity.BASEORM_MODEL, BookFlow.novel(id)).putExtra(ReadActivity.CHAPTER_ID, "");
        BookFlow.reader(intent);
        AppFlow.idle(500);
    }

    /** Signs in by phone against the server stand-in, as the login screen does. */
    private static void signIn(String phone) throws Exception {
        String[] code = new String[1];
        MissUser[] user = new MissUser[1];
        MyHuoUrlUtils.getVerCode(phone, r -> code[0] = r.toString());
        assertTrue(AppFlow.waitFor(() -> code[0] != null, 5000));
        MyHuoUrlUtils.getCheckCode(phone, code[0], "", r -> MyHuoUrlUtils.getLogin(phone, "", "mobile", u -> user[0] = (MissUser) u));
        assertTrue(AppFlow.waitFor(() -> user[0] != null, 5000));
        UserCenter.setLoginSucess("phone");
        UserCenter.changeUser(user[0]);
    }

    @Test
    public void finishedChaptersAreRecordedForSignedInReaders() throws Exception {
        BookFlow.start();
        read("miyue_1001"); // a guest: chapter 1 read to its end, nothing recorded
        assertTrue(records().isEmpty());
        signIn("13800000001");
        read("miyue_1002");
        assertTrue(AppFlow.waitFor(() -> records().contains("13800000001&miyue_1002&miyue_1002_1"), 3000));
        read("miyue_1002");
        assertEquals(1, records().size());
    }

    /** The signed-in user is static: later tests in this JVM start from no user, as after an install. */
    @After
    public void signOut() {
        ReflectionHelpers.setStaticField(UserCenter.class, "currentUser", null);
    }
}
