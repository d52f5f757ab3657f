package com.quavatra.base.util;

import com.quavatra.base.BaseApplication;
import com.quavatra.base.listener.OnDownloadListener;
import com.quavatra.base.manager.support.FileUtils;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Downloads pictures of posts into PIC_PATH + url.hashCode(), one download per URL at a time.
 */
public class DownLoadUtils implements Runnable {
    public static final String PIC_PATH = FileUtils.createRootPath(BaseApplication.applicationContext) + "/download/";
    private static final Set<String> running = Collections.synchronizedSet(new HashSet<String>());
    private final String url;
    private final OnDownloadListener listener;

    private DownLoadUtils(String url, OnDownloadListener listener) {
        this.url = url;
        this.listener = listener;
    }

    /** Starts the download unless it is already running; the listener (may be null) hears the local path. */
    public static void downloadPic(String url, OnDownloadListener listener) {
        if (running.add(url)) {
            ThreadPool.execute(new DownLoadUtils(url, listener));
        }
    }

    @Override
    public void run() {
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
        } finally {
            running.remove(url);
        }
    }

    /** Fetches url into file; written aside first, so a broken download is never taken for the file. */
    static void save(String url, File file) throws IOException {
        File temp = new File(file.getPath() + ".tmp");
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(20000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + conn.getResponseCode() + " for " + url);
            }
            if (FileUtils.writeToSDfromInput(file.getParent() + "/", temp.getName(), conn.getInputStream()) == null
                    || !temp.renameTo(file)) {
                throw new IOException("cannot save " + url);
            }
        } catch (IOException e) {
            temp.delete();
            throw e;
        }
    }
}
