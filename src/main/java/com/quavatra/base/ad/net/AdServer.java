/*
 * Fetches two remote text resources over HTTP on a ThreadPool worker and hands each outcome back
 * through IHttpCallback on the UI thread via BaseApplication.runOnUiThread. getBannerOnMainThread
 * runs getBanner, which saves a non-empty banner body to the bannerad file and reports a status
 * code string. isNetCaptive runs CheckNet, which returns the raw body of the captive check URL.
 * getBanner is synchronized, so concurrent banner fetches run one at a time.
 */
package com.quavatra.base.ad.net;

import android.text.TextUtils;

import com.quavatra.base.BaseApplication;
import com.quavatra.base.listener.IHttpCallback;
import com.quavatra.base.manager.support.FileUtils;
import com.quavatra.base.util.HttpClientHelper;
import com.quavatra.base.util.NetManager;
import com.quavatra.base.util.ThreadPool;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

public class AdServer {
    // 获取开屏广告链接
    private static final String screenAdUrl = "http://api.screenad.example/screen/screenAd.action";
    // 检查是否及时断网
    private static final String check_net_url = "https://www.apphost.example/android/captive.txt";
    // 获取banner
    private static final String bannerad_url = "https://www.apphost.example/android/bannerad.txt";

    /**
     * Returns the response body decoded as UTF-8 whatever the HTTP status; any exception leaves
     * the empty string, so callers cannot tell a failure from an empty body.
     */
    private static String CheckNet() {
        String content = "";
        HttpGet httpGet = new HttpGet(check_net_url);
        HttpClient client = HttpClientHelper.getHttpClient();
        try {
            HttpResponse response = client.execute(httpGet);
            content = EntityUtils.toString(response.getEntity(), "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs after the try whether or not the request succeeded: it shuts down this client's
        // connection manager and then calls HttpClientHelper.release.
        client.getConnectionManager().shutdown();
        HttpClientHelper.release();
        return content;
    }

    //返回的code不同，标示不同的网络结果
    private static synchronized String getBanner() {

        // Result codes: "0" on HTTP 200, even when the body was empty and nothing was written;
        // "-1" on any other status or an exception; "-2" when NetManager reports no network, in
        // which case no request is made.
        if (NetManager.isNetworkAvailable()) {//有网络
            try {
                HttpGet httpGet = new HttpGet(bannerad_url);
                HttpResponse response = HttpClientHelper.getHttpClient().execute(
                        httpGet);
                if (response.getStatusLine().getStatusCode() == 200)//成功
                {
                    // The banner body is decoded as GBK, unlike the UTF-8 captive check.
                    String content = EntityUtils.toString(response.getEntity(),
                            "gbk");
                    if (!TextUtils.isEmpty(content)) {
                        FileUtils.writeToFile(content, "bannerad");
                    }
                    return "0";
                } else {
                    return "-1";
                }
            } catch (Exception e) {
                e.printStackTrace();
                return "-1";
            }
        } else
            return "-2";
    }

    //在子线程中访问网络，回调在主线程
    public static void getBannerOnMainThread(final IHttpCallback callback) {
        // The request runs off the calling thread. The result is posted to the UI thread only if a
        // callback was given; with a null callback the fetch still runs and still writes the file.
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                final String result = getBanner();
                if (callback != null) {
                    BaseApplication.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponse(result);
                        }
                    });
                }
            }
        });
    }

    //在子线程中访问网络，回调在主线程
    public static void isNetCaptive(final IHttpCallback callback) {
        // Same pattern as the banner fetch, but the callback receives the captive check body
        // itself, which is an empty string on failure.
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {

                final String result = CheckNet();

                if (callback != null) {
                    BaseApplication.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponse(result);
                        }
                    });
                }
            }
        });
    }

}
