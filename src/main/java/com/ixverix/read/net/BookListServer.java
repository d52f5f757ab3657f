/*
 * Thin OkHttp wrapper that sends a request asynchronously and reports through one IHttpCallback
 * method: the exception message String on failure, or the raw Response on success, which callers
 * tell apart with instanceof.
 */
package com.ixverix.read.net;

import com.quavatra.base.listener.IHttpCallback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 
 * @Description: 书籍服务
 *
 */
public class BookListServer {
	
    public static void getResponse(Request request, final IHttpCallback callback) {
        // A new OkHttpClient is built for every request; a non-2xx HTTP status still arrives
        // through onResponse, not onFailure.
        OkHttpClient okHttpClient = new OkHttpClient();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (callback != null) 
                	callback.onResponse(e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (callback != null) 
                	callback.onResponse(response);
            }
        });
    }

    /**
     * http get请求
     * @param requestUrl 请求的url
     */
    public static void okHttpGet(String requestUrl, final IHttpCallback callback){
    	Request request = new Request.Builder().url(requestUrl).build();
        getResponse(request, callback);
    }
}
