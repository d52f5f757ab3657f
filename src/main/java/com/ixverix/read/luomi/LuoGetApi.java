/*
 * Sends GET requests on one shared OkHttpClient and hands each outcome to a single-method
 * callback, with a failure value chosen per call. getAdApi puts the ad size, slot and LAndroidInfo
 * device fields in the query and reports null on failure. getsussUrl fires a given report URL and
 * reports an empty string on failure.
 */
package com.ixverix.read.luomi;

import android.net.Uri;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The LuoMi ad API: fetches an ad and calls its report URLs. Callbacks run on a network thread.
 */
public class LuoGetApi {

    private static final String AD_URL = "http://api.luomi.example/ad";
    private static final OkHttpClient client = new OkHttpClient();

    public interface ILuoHttpCallback {
        void onResponse(String response);
    }

    /** response is the ad JSON, or null when the request fails. */
    public static void getAdApi(String appkey, int width, int height, int adsz, ILuoHttpCallback callback) {
        // Uri.Builder percent-encodes each value, so device strings with spaces or symbols stay
        // valid in the query.
        String url = Uri.parse(AD_URL).buildUpon()
                .appendQueryParameter("appkey", appkey)
                .appendQueryParameter("width", String.valueOf(width))
                .appendQueryParameter("height", String.valueOf(height))
                .appendQueryParameter("adsz", String.valueOf(adsz))
                .appendQueryParameter("os", LAndroidInfo.os)
                .appendQueryParameter("mac", LAndroidInfo.mac)
                .appendQueryParameter("deviceid", LAndroidInfo.deviceid)
                .appendQueryParameter("sw", LAndroidInfo.sw)
                .appendQueryParameter("sh", LAndroidInfo.sh)
                .build().toString();
        get(url, null, callback);
    }

    /** Calls a report URL; response is its body, "" when the request fails. */
    public static void getsussUrl(String url, ILuoHttpCallback callback) {
        get(url, "", callback);
    }

    private static void get(String url, final String failure, final ILuoHttpCallback callback) {
        Request request;
        try {
            // A malformed URL makes the builder throw; the callback then runs at once on the
            // caller's thread rather than on a network thread.
            request = new Request.Builder().url(url).build();
        } catch (RuntimeException e) {
            callback.onResponse(failure);
            return;
        }
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onResponse(failure);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // A non-2xx status counts as failure; the body is read in full before the
                    // response is closed in finally.
                    callback.onResponse(response.isSuccessful() ? response.body().string() : failure);
                } finally {
                    response.close();
                }
            }
        });
    }
}
