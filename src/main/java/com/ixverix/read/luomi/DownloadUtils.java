/*
 * Downloads an APK over HTTP into CommonData.ALBUM_PATH, shows its progress in a system
 * notification, and reports start, finish and the archive's package name to a listener.
 * downloadAPK keeps the name and listener in fields, then a ThreadPool task builds the
 * notification and enqueues an OkHttp call. Its response callback streams the body to name +
 * ".apk" and calls publishProgress whenever the whole percent changes. After both streams are
 * closed, getpackageName parses the saved archive. The finished notification opens the file
 * through the Intent built by getApkToMake.
 */
package com.ixverix.read.luomi;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.support.v7.app.NotificationCompat;
import android.util.Log;

import com.quavatra.base.BaseApp;
import com.quavatra.base.util.CommonData;
import com.quavatra.base.util.ThreadPool;
import com.ixverix.read.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class DownloadUtils {
    /**
     * Used only to get the PackageManager that parses the downloaded archive; notifications and
     * intents use BaseApp.getApp() instead.
     */
    private Context mContext;
    /**
     * Base name without extension; the file on disk is fileName + ".apk" in ALBUM_PATH. The
     * callback, getpackageName and getApkToMake all read this field, so a later downloadAPK call
     * on the same instance changes the name an earlier download uses.
     */
    private String fileName;
    private MyOnLoadDownListener myOnLoadDownListener;
    private NotificationManager notificationManager;
    /**
     * Created on the pool thread before the request is enqueued and reused by every
     * publishProgress call, so each update changes one notification.
     */
    private NotificationCompat.Builder builder;

    public DownloadUtils(Context context) {
        this.mContext = context;
    }

    public void downloadAPK(final String url, final String name, MyOnLoadDownListener onLoadDownListener) {
        this.myOnLoadDownListener = onLoadDownListener;
        this.fileName = name;
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                notificationManager = (NotificationManager) BaseApp.getApp().getSystemService(Context.NOTIFICATION_SERVICE);
                //创建 通知栏管理工具
                builder = new NotificationCompat.Builder(BaseApp.getApp());
                //实例化工具
                builder.setSmallIcon(R.drawable.ic_launcher)
                        .setTicker("下载文件")
                        .setContentInfo("下载中...")
                        .setContentTitle("正在下载"); //设置标题
                Request request = new Request.Builder().url(url).build();
                OkHttpClient okHttpClient = new OkHttpClient();
                // enqueue runs the call on OkHttp's dispatcher threads, so onResponse below runs
                // on neither the main thread nor the pool thread.
                okHttpClient.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                    }
                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        InputStream is = null;
                        byte[] buf = new byte[1024];
                        // pro is the current whole percent, lenPro the bytes written so far, and
                        // lastPro the percent last published.
                        int pro = 0, lenPro = 0, lastPro = 0;
                        FileOutputStream fos = null;

                        myOnLoadDownListener.OnStar();

                        try {
                            is = response.body().byteStream();
                            // contentLength is -1 when the server sends no length; the total > 0
                            // test then keeps pro at 0, so no progress is ever published.
                            long total = response.body().contentLength();
                            if (is != null) {
                                File file = new File(CommonData.ALBUM_PATH, fileName + ".apk");
                                fos = new FileOutputStream(file);
                                int len = 0;

                                while ((len = is.read(buf)) != -1) {
                                    fos.write(buf, 0, len);
                                    lenPro += len;
                                    if (total > 0) {
                                        // Example: 512000 of 1024000 bytes gives 0.5f * 100 = 50.
                                        // The float cast avoids integer division, which would stay
                                        // 0 until the last byte.
                                        pro = (int) (((float) lenPro / total) * 100);
                                    }

                                    //进度变化时才更新通知
                                    if (pro != lastPro) {
                                        // Only changed percents reach the notification, so a 1 MB
                                        // file read in 1024-byte chunks posts about 100 updates
                                        // instead of about 1000.
                                        publishProgress(pro);
                                        lastPro = pro;
                                    }
                                }
                                // Placed after the loop, so it runs only when the stream reached
                                // its end without an exception.
                                myOnLoadDownListener.Onfinfish();

                            }
                            fos.flush();
                            //释放文件资源
                            if (fos != null) {
                                fos.close();
                            }


                        } catch (Exception e) {
                            Log.d("SettingPresenter", e.toString());
                        } finally {
                            try {
                                if (is != null) {
                                    is.close();
                                }
                            } catch (IOException e) {
                            }
                            try {
                                if (fos != null) {
                                    fos.close();
                                }
                            } catch (IOException e) {

                            }

                            // Runs in finally after both streams are closed, so the archive is
                            // parsed whether or not the copy finished; OninStallApp fires only
                            // when parsing yields a package name.
                            String packageName = getpackageName();
                            if (packageName != null) {
                                myOnLoadDownListener.OninStallApp(packageName);
                            }

                        }
                    }
                });

            }

        });

    }

    private String getpackageName(){
        PackageManager packageManager=mContext.getPackageManager();
        // getPackageArchiveInfo returns null for a missing or unparsable file, which becomes a
        // null name. The path is joined by plain concatenation, so it matches the File(ALBUM_PATH,
        // ...) path only when ALBUM_PATH ends with a separator.
        PackageInfo info = packageManager.getPackageArchiveInfo(CommonData.ALBUM_PATH + fileName + ".apk", PackageManager.GET_ACTIVITIES);
        String packageName = info != null ? info.packageName : null;
        return packageName;
    }

    private void publishProgress(int progress) {
        //设置参数
        builder.setProgress(100, progress, false);
        // 发送通知
        notificationManager.notify(3, builder.build());
        // Text set here only reaches the screen with the next notify call, so each posted
        // notification shows the previous step's percent.
        builder.setContentText("下载" + progress + "%");
        // At 100, the same id 3 is posted again with the finished title, the open-file Intent and
        // auto-cancel, so a tap opens the APK and clears the entry.
        if (progress == 100) {
            PendingIntent contentIntent = PendingIntent.getActivity(BaseApp.getApp(), 0, getApkToMake(),
                    PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentTitle("下载完成").setContentText("点击安装").setContentInfo("下载完成")
                    .setContentIntent(contentIntent);


            builder.setAutoCancel(true);
            // 发送通知
            notificationManager.notify(3, builder.build());

        }
    }


    /**
     * Called on the OkHttp callback thread in this order: OnStar, then Onfinfish only after a
     * complete copy, then OninStallApp only when the archive parses.
     */
    interface MyOnLoadDownListener {
        void Onfinfish();
        void OninStallApp(String PackName);
        void OnStar();

    }



    private Intent getApkToMake() {
        Intent openFileIntent = new Intent(Intent.ACTION_VIEW);
        if (Build.VERSION.SDK_INT >= 24) {
            openFileIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            openFileIntent.setDataAndType(FileProvider.getUriForFile(BaseApp.getApp(), CommonData.PACKAGENAME + ".fileprovider", new File(CommonData.ALBUM_PATH, fileName + ".apk")), "application/vnd.android.package-archive");
        } else {
            openFileIntent.setDataAndType(Uri.fromFile(new File(CommonData.ALBUM_PATH, fileName + ".apk")), "application/vnd.android.package-archive");
            openFileIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        }
        return openFileIntent;

    }
}
