/*
 * Abstract Application base that, at process start, publishes itself as a static context and sets
 * up skinning, toasts, package metadata in CommonData, the WeChat API client and the image loader.
 * Subclasses supply the ORMLite database helper and the login dialog. The static runOnUiThread
 * helpers post to one shared Handler.
 */
package com.quavatra.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Handler;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.quavatra.base.listener.ILoginListener;
import com.quavatra.base.util.CommonData;
import com.quavatra.base.util.ToastTool;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zhy.changeskin.SkinManager;

public abstract class BaseApplication extends Application {

	public static final String WEIXIN_APP_ID =  "YOUR_WEIXIN_APP_ID";
	public static final String QQ_APP_ID =  "YOUR_QQ_APP_ID";
	public static final String WEIXIN_APP_SECRET = "";
	public static final String WEIXIN_APP_PARTNER_ID = "";
	public static final String WEIXIN_APP_PARTNER_KEY = "";

	public static BaseApplication applicationContext;
	public static IWXAPI weixinApi;
	
	 
	/**
	 * A Handler built with no Looper binds to the looper of the thread that first initializes this
	 * class, so posts reach the UI thread only if that is the main thread.
	 */
	private static Handler handler = new Handler();

	public abstract OrmLiteSqliteOpenHelper getHelper();

	public abstract void popLoginDialog(final Activity activity, final ILoginListener login);

	
	@Override
	public void onCreate() {
		super.onCreate();
		// Set before anything else, since static helpers such as AnswerTool read
		// applicationContext and would fail if it were still null.
		applicationContext = this;

		SkinManager.getInstance().init(this);
		ToastTool.enableToast();
		
 
		// If the package lookup throws, fixed version values are used instead and PACKAGENAME
		// keeps whatever it held before.
		try {
			PackageInfo packageInfo = applicationContext.getPackageManager().getPackageInfo(getPackageName(), 0);
			CommonData.LOCAL_VERSION = packageInfo.versionName;
			CommonData.LOCAL_VERSION_CODE = packageInfo.versionCode;
			CommonData.PACKAGENAME = packageInfo.packageName;
		} catch (Exception e) {
			CommonData.LOCAL_VERSION = "2.2.8";
			CommonData.LOCAL_VERSION_CODE = 16;
			e.printStackTrace();
		}

		// The client is created with signature checking off and must be registered with the same
		// app id before WeChat calls are made.
		weixinApi = WXAPIFactory.createWXAPI(this, WEIXIN_APP_ID, false);
		weixinApi.registerApp(WEIXIN_APP_ID);
		initImageLoader(this);
	}

	/**
	 * Loader threads run below normal priority, keep one size per image in a weak-reference memory
	 * cache, name disk files by MD5, serve the newest request first, and cap cached images at
	 * 621x225.
	 */
	private void initImageLoader(Context context) {
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.memoryCache(new WeakMemoryCache())
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.diskCacheExtraOptions(621, 225, null)
				.build();
	
		ImageLoader.getInstance().init(config);
	}


	public static void runOnUiThread(Runnable runnable) {
		handler.post(runnable);
	}

	public static void runOnUiThreadDelay(Runnable runnable, long delay) {
		handler.postDelayed(runnable, delay);
	}


}
