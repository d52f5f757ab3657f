package com.ixverix.read.utils;

import com.quavatra.base.util.ThreadPool;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Uploads pictures to the photo host. The object key is chosen here, so the caller can build
 * the picture's URL (host + key) at once while the upload runs in the background.
 */
public class QiNiuUtils {

    private static final String UPLOAD_URL = "http://photos.example/";

    public static String upUserPhoto(String userName, String path) {
        final String key = "user_" + userName + "_" + System.currentTimeMillis() + ".jpg";
        final File file = new File(path);
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                        .addFormDataPart("key", key)
                        .addFormDataPart("file", key, RequestBody.create(MediaType.parse("image/jpeg"), file))
                        .build();
                try (Response response = new OkHttpClient().newCall(
                        new Request.Builder().url(UPLOAD_URL).post(body).build()).execute()) {
                    LogUtils.i("photo upload " + key + ": " + response.code());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        return key;
    }
}
