/*
 * Shows a banner ad in a FrameLayout container from a cached JSON list in bannerad.txt under
 * CommonData.ALBUM_PATH. The constructor builds the view first, then loads the cached ad, so the
 * posted UI runnable always finds bannerAdView. The entry whose apkname equals appName is chosen,
 * else a random one. A captive-network check then asks AdServer for banner data, and the response
 * is ignored here.
 */
package com.quavatra.base.ad;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.quavatra.base.BaseApplication;
import com.quavatra.base.ad.model.AdModel;
import com.quavatra.base.ad.net.AdServer;
import com.quavatra.base.ad.ui.BannerAdView;
import com.quavatra.base.listener.IHttpCallback;
import com.quavatra.base.manager.support.FileUtils;
import com.quavatra.base.util.CommonData;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class QuavatraBannerAd {

	private Activity activity;
	private View container;
	private String appName;

	private AdModel model;
	private BannerAdView bannerAdView;

	public QuavatraBannerAd(Activity activity, View container, String appName) {
		this.activity = activity;
		this.container = container;
		this.appName = appName;
		init();
	}

	private void init() {
		initHolder();
		initData();
	}

	private void initData() {
		loadAd();
		AdServer.isNetCaptive(new IHttpCallback() {

			@Override
			public void onResponse(final Object json) {
				// Only the exact string "Success" starts the server request; any other response
				// does nothing.
				if ("Success".equals(json.toString())) {
					AdServer.getBannerOnMainThread(new IHttpCallback() {
						
						@Override
						public void onResponse(Object json) {
						}
					});
				}
			}
		});
	}

	private void initHolder() {
		bannerAdView = new BannerAdView(activity);
	}

	/**
	 * An empty or missing cache file leaves the container untouched.
	 */
	private void loadAd() {
		String json = FileUtils.readTxtFile(CommonData.ALBUM_PATH + "bannerad.txt");
		if (TextUtils.isEmpty(json)) {
			return;
		}
		List<AdModel> models = new ArrayList<AdModel>();

		try {
			JSONArray array = new JSONArray(json);
			// A missing key or wrong type in any entry throws and ends parsing, but entries
			// already added stay in models.
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.getJSONObject(i);
				AdModel model = new AdModel();
				model.setApkname(obj.getString("apkname"));
				model.setDes(obj.getString("des"));
				model.setEndtime(obj.getLong("endtime"));
				model.setId(obj.getInt("id"));
				model.setPicture(obj.getString("picture"));
				model.setStarttime(obj.getLong("starttime"));
				model.setTarget(obj.getInt("target"));
				model.setUrl(obj.getString("url"));
				model.setTime(obj.getInt("time"));
				models.add(model);

				// The first match stops the loop, so later entries are never parsed.
				if (!TextUtils.isEmpty(appName) && appName.equals(obj.getString("apkname"))) {
					this.model = model;
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// With no match the pick is random, for example three entries give nextInt(3), one of
		// index 0 to 2.
		if (this.model == null && models.size() > 0) {
			this.model = models.get(new Random().nextInt(models.size()));
		}

		// Posted even when nothing was chosen; the runnable checks model itself.
		BaseApplication.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if (model != null) {
					String text = model.getDes();
					String url = model.getUrl();
					String icon = model.getPicture();
					String parkageName = model.getApkname();

					// All four fields must be non-empty, otherwise the old container contents
					// stay.
					if (!TextUtils.isEmpty(text) && !TextUtils.isEmpty(icon) && !TextUtils.isEmpty(url)
							&& !TextUtils.isEmpty(parkageName)) {
						bannerAdView.buildBanner(text, url, icon, parkageName);
						((FrameLayout)container).removeAllViews();
						((FrameLayout)container).addView(bannerAdView);
					}
				}
			}
		});
	}
}
