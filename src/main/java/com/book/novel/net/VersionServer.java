/*
 * Fetches two remote plain-text files, an update descriptor and a VIP configuration, and hands
 * their contents to the caller as strings. Both methods share one shape: submit to ThreadPool,
 * issue okHttpGet, then forward either the failure message or the response body text.
 */
package com.book.novel.net;

import com.quavatra.base.listener.IHttpCallback;
import com.quavatra.base.util.ThreadPool;

import java.io.IOException;

import okhttp3.Response;

/**
 * 
 * @Description: 版本更新检查服务
 *
 */
public class VersionServer {

	public static void versionCheck(final IHttpCallback callback) {
		ThreadPool.execute(new Runnable() {

			@Override
			public void run() {
				BookListServer.okHttpGet("https://www.reader-cdn.example/android/update.txt", new IHttpCallback() {

					@Override
					public void onResponse(Object response) {
						if (response instanceof String) {
							callback.onResponse(response.toString());
						} else {
							// If reading the body throws, the error is only printed and the
							// caller's callback is never invoked.
							try {
								String str = ((Response) response).body().string();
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
	
	public static void rechargeCheck(final IHttpCallback callback) {
		ThreadPool.execute(new Runnable() {

			@Override
			public void run() {
				BookListServer.okHttpGet("https://www.reader-cdn.example/ios/YQXS/yqxs_vipConfig.txt", new IHttpCallback() {

					@Override
					public void onResponse(Object response) {
						if (response instanceof String) {
							callback.onResponse(response.toString());
						} else {
							try {
								String str = ((Response) response).body().string();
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
}
