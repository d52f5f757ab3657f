/*
 * Downloads a picture off the caller's thread. downloadPic queues an instance on ThreadPool, and
 * run() saves the URL into PIC_PATH under the URL's hashCode. The local path or the exception then
 * goes to the listener, on the pool thread rather than the main thread. save() is package-private
 * and blocking, so other code in the package can call it on its own thread.
 */
package com.quavatra.base.util;

import com.quavatra.base.BaseApplication;
import com.quavatra.base.listener.OnDownloadListener;
import com.quavatra.base.manager.support.FileUtils;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads pictures of posts into PIC_PATH + url.hashCode().
 */
public class DownLoadUtils implements Runnable {
    public static final String PIC_PATH = FileUtils.createRootPath(BaseApplication.applicationContext) + "/download/";
    private final String url;
    private final OnDownloadListener listener;

    private DownLoadUtils(String url, OnDownloadListener listener) {
        this.url = url;
        this.listener = listener;
    }

    /** Starts the download; the listener (may be null) hears the local path. */
    public static void downloadPic(String url, OnDownloadListener listener) {
        ThreadPool.execute(new DownLoadUtils(url, listener));
    }

    @Override
    public void run() {
        // The same URL always gives the same file name, so downloading it again writes over the
        // same file.
        File file = new File(PIC_PATH + url.hashCode());
        try {
            save(url, file);
            if (listener != null) {
                listener.onDownloadComplete(this, file.getPath());
            }
        } catch (Exception e) {
            if (listener != null) {
                listener.onDownloadError(this, e);
            }
        }
    }

    /** Fetches url into file. */
    static void save(String url, File file) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(20000);
        // A status other than 200 becomes an IOException, which run() reports through
        // onDownloadError.
        if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
            throw new IOException("HTTP " + conn.getResponseCode() + " for " + url);
        }
        // writeToSDfromInput signals failure with null, which is turned into an IOException here.
        if (FileUtils.writeToSDfromInput(file.getParent() + "/", file.getName(), conn.getInputStream()) == null) {
            throw new IOException("cannot save " + url);
        }
    }
}
