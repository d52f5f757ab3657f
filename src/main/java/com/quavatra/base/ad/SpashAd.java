/*
 * Shows a splash ad over a FrameLayout container and reports the outcome to a GetAdLintener. The
 * constructor builds the view, parses spashad.json into adsModel, picks a random ad, then binds
 * clicks. An ad is shown only if its image is already cached under the hash of its file name;
 * otherwise failure is reported and the image is downloaded in the background. Success comes
 * through onGetAdSuccess, every other outcome through onGetAdFailure with a reason string.
 */
package com.quavatra.base.ad;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.quavatra.base.BaseApplication;
import com.quavatra.base.ad.listener.GetAdLintener;
import com.quavatra.base.ad.model.AdModel;
import com.quavatra.base.ad.model.AdsModel;
import com.quavatra.base.ad.net.AdServer;
import com.quavatra.base.ad.ui.SpashAdView;
import com.quavatra.base.listener.IHttpCallback;
import com.quavatra.base.listener.NoDoubleViewClickListener;
import com.quavatra.base.manager.support.FileUtils;
import com.quavatra.base.util.CommonData;
import com.quavatra.base.util.ImageUtils;
import com.quavatra.base.util.NetManager;
import com.quavatra.base.util.ThreadPool;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class SpashAd {

	private GetAdLintener listener;
	private Activity activity;
	private View container;

	private SpashAdView spashAdView;
	private AdsModel adsModel;
	private AdModel screenAd;

	public SpashAd(Activity activity, View container, GetAdLintener listener) {
		this.activity = activity;
		this.container = container;
		this.listener = listener;
		init();
	}

	private void bindListener() {
		spashAdView.setDownloadClickListener(new NoDoubleViewClickListener() {

			@Override
			public void onNoDoubleClick(View v) {
				// Download clicks are passed on only when an ad is chosen and has a URL.
				if (screenAd != null && !TextUtils.isEmpty(screenAd.getUrl())) {
					listener.onAdDownLoad(screenAd);
				}
			}
		});

		spashAdView.setJumpClickListener(new NoDoubleViewClickListener() {

			@Override
			public void onNoDoubleClick(View v) {
		
				// Skipping is reported as a failure with the reason "jump out ad".
				listener.onGetAdFailure("jump out ad");
			}
		});
	}

	private void init() {
		initHolder();
		initData();
		bindListener();
	}

	private void initData() {
		// readAdVersion must run first, since loadAd reads the adsModel it fills.
		readAdVersion();
		loadAd();
		AdServer.isNetCaptive(new IHttpCallback() {

			@Override
			public void onResponse(final Object json) {
				// Only a non-Success reply reports failure, so this can arrive after loadAd has
				// already reported success or failure.
				if ("Success".equals(json.toString())) {
					
				} else {
					listener.onGetAdFailure("isNetCaptive error");
				}
			}
		});
	}

	private void initHolder() {
		spashAdView = new SpashAdView(activity);
	}

	private void loadAd() {
		// Without a network the ad is abandoned, even though the image may be cached.
		if (!NetManager.isNetworkAvailable()) {
			listener.onGetAdFailure("network error");
			return;
		}

		if (adsModel != null && adsModel.getList() != null && adsModel.getList().size() != 0) {
			// Any entry may be drawn; starttime is not checked, only endtime below, which is in
			// milliseconds.
			screenAd = adsModel.getList().get(new Random().nextInt(adsModel.getList().size()));

			if (screenAd.getEndtime() <= System.currentTimeMillis()) {
				listener.onGetAdFailure("ad overdue");
				return;
			}

			final String picture = screenAd.getPicture();
			// The name lies between the last slash and last dot, so ".../img/abc.png" gives "abc";
			// its hashCode keys the cached image.
			String name = picture.substring(picture.lastIndexOf("/") + 1, picture.lastIndexOf("."));
			final int fileNameHash = name.hashCode();

			BaseApplication.runOnUiThread(new Runnable() {

				@Override
				public void run() {
				    
					Drawable drawable = ImageUtils.creatAdDrawable(fileNameHash);
					if (drawable != null) {
						spashAdView.setBackgroundDrawable(drawable);
						((FrameLayout) container).removeAllViews();
						((FrameLayout) container).addView(spashAdView);
						// The countdown is one second longer than the ad time, so time 3 gives
						// 4000 ms.
						spashAdView.resetCountdown((screenAd.getTime() + 1) * 1000);
						spashAdView.startTimer();
						listener.onGetAdSuccess(screenAd);
					} else {
						listener.onGetAdFailure("Loading Failed");
						// The image is fetched and saved under the hash string so a later launch
						// can show it.
						ThreadPool.execute(new Runnable() {

							@Override
							public void run() {
								ImageUtils.downloadImg(picture, fileNameHash+"");
							}
						});
					}
				}
			});
		} else {
			listener.onGetAdFailure("Loading Failed");
		}
	}

	/**
	 * Rebuilds adsModel on every call and returns the file's version, or 0 if the file is empty or
	 * fails to parse; after a parse failure its list is never set.
	 */
	private int readAdVersion() {
		adsModel = new AdsModel();
		List<AdModel> models = new ArrayList<AdModel>();
		String json = FileUtils.readTxtFile(CommonData.ALBUM_PATH + "spashad.json").trim();

		if (TextUtils.isEmpty(json)) {
			return 0;
		}

		try {
			JSONObject jsonObj = new JSONObject(json);
			int version = jsonObj.getInt("version");
			JSONArray array = jsonObj.getJSONArray("ads");
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.getJSONObject(i);
				AdModel model = new AdModel();
				// The file uses "pic" for the picture and "type" for the target.
				model.setPicture(obj.getString("pic"));
				model.setTime(obj.getInt("time"));
				model.setTarget(obj.getInt("type"));
				model.setId(obj.getInt("id"));
				model.setStarttime(obj.getLong("starttime"));
				model.setEndtime(obj.getLong("endtime"));
				model.setUrl(obj.getString("url"));
				models.add(model);
			}
			adsModel.setVersion(version);
			adsModel.setList(models);
			return version;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}
}
