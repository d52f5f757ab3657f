package com.ixverix.read.activity;

import android.content.Context;
import android.content.Intent;

import com.ixverix.read.AppFlow;
import com.ixverix.read.R;
import com.ixverix.read.common.UserCenter;
import com.ixverix.read.view.RemindRelaxDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashSet;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The reader's reading record (once per finished chapter, only for a signed-in reader) and rest reminder. */
@RunWith(RobolectricTestRunner.class)
public class ReadActivityTest {

    private static Set<String> records() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("ReadRecord_preference", Context.MODE_PRIVATE)
                .getStringSet("record", new HashSet<String>());
    }

    private static ReadActivity read(String id) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReadActivity.class)
                .putExtra(ReadActivity.BASEORM_MODEL, BookFlow.novel(id)).putExtra(ReadActivity.CHAPTER_ID, "");
        ReadActivity reader = BookFlow.reader(intent);
        AppFlow.idle(500);
        return reader;
    }

    @Test
    public void finishedChaptersAreRecordedForSignedInReaders() throws Exception {
        BookFlow.start();
        read("miyue_1001"); // a guest: chapter 1 read to its end, nothing recorded
        assertTrue(records().isEmpty());
        AppFlow.signIn("13800000001");
        read("miyue_1002");
        assertTrue(AppFlow.waitFor(() -> records().contains("13800000001&miyue_1002&miyue_1002_1"), 3000));
        read("miyue_1002");
        assertEquals(1, records().size());
    }

    /** Rest reminder: switched on in the settings, the reader's check after 20 minutes shows it. */
    @Test
    public void restReminderComesAfterTwentyMinutesOfReading() throws Exception {
        BookFlow.start();
        MsSettingActivity settings = (MsSettingActivity) AppFlow.open(new Intent(RuntimeEnvironment.getApplication(), MsSettingActivity.class));
        AccountFlow.tap(settings.findViewById(R.id.isRemindRelax));
        ReadActivity reader = read("miyue_1001");
        // The reader's java.util.Timer holds the check; it is due after 20 minutes of real time.
        Timer timer = ReflectionHelpers.getField(reader, "timer");
        TimerTask[] due = ReflectionHelpers.getField(ReflectionHelpers.getField(timer, "queue"), "queue");
        assertNull(reader.getFragmentManager().findFragmentByTag("20"));
        due[1].run();
        AppFlow.idle(100);
        assertTrue(reader.getFragmentManager().findFragmentByTag("20") instanceof RemindRelaxDialog);
        timer.cancel();
    }

    /** The signed-in user is static: later tests in this JVM start from no user, as after an install. */
    @After
    public void signOut() {
        ReflectionHelpers.setStaticField(UserCenter.class, "currentUser", null);
    }
}
