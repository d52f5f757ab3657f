package com.ixverix.read;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.quavatra.base.BaseApp;
import com.ixverix.read.common.UserCenter;
import com.ixverix.read.model.MissUser;
import com.ixverix.read.utils.MyHuoUrlUtils;
import com.quavatra.base.listener.IHttpCallback;
import com.quavatra.base.util.CommonData;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/** Test helper: does the host's part — starts screens by their intents and lets time pass. */
public final class AppFlow {

    private AppFlow() {
    }

    /** The server stand-in up, external storage mounted (files stay in Robolectric's folders), and the permissions a user grants at install. */
    public static Application boot() {
        StubServer.start();
        Application app = RuntimeEnvironment.getApplication();
        // BaseApp keeps the first application it sees, and each test has a new one.
        BaseApp.initbase(app);
        freshDatabase(app);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE);
        return app;
    }

    private static Application databaseOf;

    /** Each test's app starts with its own empty database: the helpers' statics outlive the app. */
    private static void freshDatabase(Application app) {
        if (app == databaseOf) {
            return;
        }
        databaseOf = app;
        try {
            for (Class<?> c : new Class<?>[]{com.ixverix.read.db.DatabaseHelper.class, com.quavatra.base.db.DatabaseHelper.class}) {
                java.lang.reflect.Field helper = c.getDeclaredField("helper");
                helper.setAccessible(true);
                helper.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public static Intent launcherIntent() {
        Application app = RuntimeEnvironment.getApplication();
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    /** Creates, starts and resumes the activity the intent names, as the system does. */
    @SuppressWarnings("unchecked")
    public static Activity open(Intent intent) {
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Lets the main looper run for up to maxMs of app time (background threads run meanwhile). */
    public static void idle(long maxMs) {
        for (long t = 0; t < maxMs; t += 100) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            pause();
        }
    }

    /** Lets time pass until an activity is started, or maxMs of app time have gone; null then. */
    public static Intent nextStarted(long maxMs) {
        Application app = RuntimeEnvironment.getApplication();
        for (long t = 0; t <= maxMs; t += 100) {
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            pause();
        }
        return null;
    }

    /** Lets background work finish until the condition holds or maxMs of real time pass. */
    public static boolean waitFor(java.util.concurrent.Callable<Boolean> condition, long maxMs) throws Exception {
        long end = System.currentTimeMillis() + maxMs;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return true;
            }
            Thread.sleep(20);
        }
        return condition.call();
    }

    /** Draws the activity's window into target/screens/NAME.png. */
    public static File screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Signs a phone user in through the program's own calls (code, check, login), as the login screen does. */
    public static MissUser signIn(String phone) throws Exception {
        String code = String.valueOf(reply(cb -> MyHuoUrlUtils.getVerCode(phone, cb)));
        reply(cb -> MyHuoUrlUtils.getCheckCode(phone, code, CommonData.channelId, cb));
        MissUser user = (MissUser) reply(cb -> MyHuoUrlUtils.getLogin(phone, CommonData.channelId, "mobile", cb));
        UserCenter.setLoginSucess("phone");
        UserCenter.changeUser(user);
        return user;
    }

    /** Starts a call of the program's network classes and waits (up to 5 s) for its answer. */
    public static Object reply(Consumer<IHttpCallback> call) throws Exception {
        Object[] answer = new Object[2];
        call.accept(response -> {
            answer[0] = response;
            answer[1] = Boolean.TRUE;
        });
        waitFor(() -> answer[1] != null, 5000);
        return answer[0];
    }

    private static void pause() {
        try {
            Thread.sleep(5);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
