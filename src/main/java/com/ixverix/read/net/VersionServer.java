/*
 * Handles app-level network tasks on ThreadPool threads: it fetches plain-text update and recharge
 * configs and passes each body string to a callback. It also downloads the APK to ALBUM_PATH,
 * shows progress in notification 3 and opens the package installer. downloadApkFile fills the
 * static builder and notificationManager before its request starts, and publishProgress relies on
 * them. getRunningActivity separately finds an unpaused Activity through reflection on hidden
 * framework fields.
 */
package com.ixverix.read.net;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.support.v7.app.NotificationCompat;
import android.util.Log;

import com.quavatra.base.BaseApp;
import com.quavatra.base.listener.IHttpCallback;
import com.quavatra.base.util.CommonData;
import com.quavatra.base.util.ThreadPool;
import com.ixverix.read.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class VersionServer {

    /**
     * The update URL is built from PACKAGENAME. If reading the body throws IOException, the
     * exception is swallowed and the callback is never called.
     */
    public static void versionCheck(final IHttpCallback callback) {
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                BookListServer.okHttpGet("https://www.reader.example/android/" + CommonData.PACKAGENAME + "/update.txt", new IHttpCallback() {
                    @Override
                    public void onResponse(Object response) {
                        if (response instanceof String) {
                            callback.onResponse(response.toString());
                        } else {
                            Response response1 = (Response) response;
                            try {
                                String str = response1.body().string();
                                callback.onResponse(str);
                            } catch (IOException e) {
                            }
                        }
                    }
                });
            }
        });

    }

    /**
     * Same flow as versionCheck with a fixed URL, except that an IOException is printed; in that
     * case the callback is still not called.
     */
    public static void rechargeCheck(final IHttpCallback callback) {
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                BookListServer.okHttpGet("https://www.reader.example/ios/YQXS/yqxs_vipConfig.txt", new IHttpCallback() {
                    @Override
                    public void onResponse(Object response) {
                        if (response instanceof String) {
                            callback.onResponse(response.toString());
                        } else {
                            Response response1 = (Response) response;
                            try {
                                String str = response1.body().string();
                                callback.onResponse(str);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * The notification setup runs on a pool thread. The download itself is enqueued
     * asynchronously, so onResponse runs on OkHttp's dispatcher thread. Each call replaces the
     * shared static builder, and all downloads use notification id 3.
     */
    public static void downloadApkFile(final String url) {
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                notificationManager = (NotificationManager) BaseApp.getApp().getSystemService(
                        Context.NOTIFICATION_SERVICE);
                builder = new NotificationCompat.Builder(BaseApp.getApp());//获得Notification的建造器
                builder.setSmallIcon(R.drawable.ic_launcher)  //设置通知小ICON
                        .setTicker("下载安装包")//设置收到通知时在手机状态栏顶部的提示信息
                        .setContentInfo("下载中...")
                        .setContentTitle("正在下载");
                Request request1 = new Request.Builder()
                        .url(url)
                        .build();
                OkHttpClient okHttpClient = new OkHttpClient();
                Call task = okHttpClient.newCall(request1);//触发异步请求线程
                task.enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                    }

                    @Override
                    public void onResponse(Call call, Response response)
                            throws IOException {
                        InputStream is = null;
                        FileOutputStream fos = null;
                        try {
                            is = response.body().byteStream();
                            // contentLength is -1 when the size is unknown. The total > 0 guard
                            // then keeps process at 0, so no progress is ever published.
                            long total = response.body().contentLength();
                            if (is != null) {
                                Log.e("SettingPresenter", "onResponse: 不为空");

                                File file = new File(CommonData.ALBUM_PATH, CommonData.APP_NAME + ".apk");
                                fos = new FileOutputStream(file);
                                byte[] buf = new byte[1024];
                                int ch = -1;
                                int sum = 0;
                                int process = 0;
                                int process_tmp = process;

                                while ((ch = is.read(buf)) != -1) {
                                    fos.write(buf, 0, ch);
                                    sum += ch;
                                    if (total > 0) {
                                        // The float division happens before the int cast: 512000
                                        // of 1024000 bytes gives 0.5 * 100 = 50. Truncation means
                                        // 100 is reached only when sum equals total.
                                        process = (int) (((float) sum / total) * 100);
                                    }
                                    // 只有进度值不同时才进行更新进度显示
                                    if (process != process_tmp) {
                                        publishProgress(process);
                                        process_tmp = process;
                                    }
                                }
                            }
                            fos.flush();
                            Log.e("DOWNLOAD", "download success");
                            // The installer is launched automatically on the UI thread after the
                            // copy finishes, in addition to the tap action the notification gets
                            // at 100%.
                            BaseApp.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    BaseApp.getApp().startActivity(getApkToMake());
                                }
                            });

                        } catch (Exception e) {
                            Log.d("SettingPresenter", e.toString());
                        } finally {
                            try {
                                if (is != null)
                                    is.close();
                            } catch (IOException e) {
                            }
                            try {
                                if (fos != null)
                                    fos.close();
                            } catch (IOException e) {
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * These are shared between downloadApkFile and publishProgress. They are assigned before the
     * request is enqueued, so they are set whenever that download publishes progress.
     */
    private static NotificationCompat.Builder builder;
    private static NotificationManager notificationManager;

    /**
     * The content text is set after notify, so it shows on the next notify: the "下载50%" text
     * appears together with the 51% bar. Each call reposts notification 3.
     */
    private static void publishProgress(int progress) {
        // 在通知栏显示下载进度
        builder.setProgress(100, progress, false);
        notificationManager
                .notify(3, builder.build());
        builder.setContentText("下载" + progress + "%");
        // 下载完成后点击通知即可安装
        if (progress == 100) {
            // At 100 the notification is reposted with a PendingIntent built from getApkToMake.
            // FLAG_UPDATE_CURRENT refreshes an existing PendingIntent with request code 0, and
            // auto-cancel removes the notification after a tap.
            PendingIntent contentItent = PendingIntent.getActivity(BaseApp.getApp(), 0, getApkToMake(), PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentTitle("下载完成").setContentText("点击安装").setContentInfo("下载完成")
                    .setContentIntent(contentItent);
            builder.setAutoCancel(true);// 点击消失
            notificationManager
                    .notify(3, builder.build());
        }
    }

    /**
     * Builds an ACTION_VIEW intent for ALBUM_PATH/APP_NAME.apk with the package-archive MIME type.
     * NEW_TASK is set because it is started from the application context rather than an Activity.
     */
    private static Intent getApkToMake() {
        Intent i = new Intent(Intent.ACTION_VIEW);
        if (Build.VERSION.SDK_INT >= 24) {
            i.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
            i.setDataAndType(FileProvider.getUriForFile(BaseApp.getApp(), CommonData.PACKAGENAME + ".fileprovider", new File(CommonData.ALBUM_PATH, CommonData.APP_NAME + ".apk"))
                    , "application/vnd.android.package-archive");
        } else {
            i.setDataAndType(Uri.fromFile(new File(CommonData.ALBUM_PATH, CommonData.APP_NAME + ".apk")), "application/vnd.android.package-archive");
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return i;
    }

    //获取正在前台的Activity
    public static Activity getRunningActivity() {
        // Reads ActivityThread's hidden mActivities map by reflection and returns the first record
        // whose paused field is false. With several unpaused records, the map's iteration order
        // decides which one is returned. It returns null when none is found or any reflective step
        // throws.
        Activity activity = null;
        try {
            Class activityThreadClass = Class
                    .forName("android.app.ActivityThread");
            Object activityThread = activityThreadClass.getMethod(
                    "currentActivityThread").invoke(null);
            Field activitiesField = activityThreadClass
                    .getDeclaredField("mActivities");
            activitiesField.setAccessible(true);
            // The values are framework-internal activity records, and their paused and activity
            // fields are looked up by name.
            Map activities = (Map) activitiesField.get(activityThread);
            for (Object activityRecord : activities.values()) {
                Class activityRecordClass = activityRecord.getClass();
                Field pausedField = activityRecordClass
                        .getDeclaredField("paused");
                pausedField.setAccessible(true);
                if (!pausedField.getBoolean(activityRecord)) {
                    Field activityField = activityRecordClass
                            .getDeclaredField("activity");
                    activityField.setAccessible(true);
                    activity = (Activity) activityField.get(activityRecord);
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return activity;
    }


}
