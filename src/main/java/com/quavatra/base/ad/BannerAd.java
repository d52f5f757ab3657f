/*
 * Shows a banner ad inside a FrameLayout supplied by the caller. Construction builds the banner
 * view, then picks an ad from a JSON array cached on disk. It takes the entry whose apkname equals
 * appName, or otherwise a random entry, and posts the view swap to the main thread. After that it
 * checks the network through AdServer, and on a "Success" reply it asks AdServer for banner data,
 * whose reply is not used here.
 */
package com.quavatra.base.ad;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.quavatra.base.BaseApp;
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

public class BannerAd {
    private BannerAdView bannerAdView;
    private Activity activity;
    /**
     * Cast to FrameLayout when the banner is shown, so the caller must pass a FrameLayout or the
     * posted runnable throws a ClassCastException.
     */
    private View container;
    private String appName;
    /**
     * The chosen ad. It stays null when the file is empty or unreadable or yields no entries, and
     * then nothing is shown.
     */
    private AdModel model;

    public BannerAd(Activity context, View view, String appName) {
        activity = context;
        container = view;
        this.appName = appName;
        init();
    }

    private void init() {
        initHolder();
        // The view is created first because the runnable posted by loadAd calls buildBanner on it.
        initData();
    }

    private void initHolder() {
        bannerAdView = new BannerAdView(activity);
    }

    private void initData() {
        loadAd();
        AdServer.isNetCaptive(new IHttpCallback() {
            @Override
            public void onResponse(Object value) {
                String netName = value.toString();
                // Only the exact string Success continues to the banner request; any other reply
                // ends here.
                if ("Success".equals(netName)) {
                    AdServer.getBannerOnMainThread(new IHttpCallback() {
                        @Override
                        public void onResponse(Object value) {
                        }
                    });
                }
            }
        });
    }

    private void loadAd() {//先加载banner图的广告
        // The file is read synchronously on the constructor's calling thread before any network
        // work starts.
        String bannerData = FileUtils.readTxtFile(CommonData.ALBUM_PATH + "bannerad.txt");
        if (TextUtils.isEmpty(bannerData))
            return;
        List<AdModel> adList = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(bannerData);
            for (int j = 0; j < jsonArray.length(); j++) {
                JSONObject jsonObj = jsonArray.getJSONObject(j);
                // This local shadows the field. The field is set only on an apkname match, and
                // after the loop the name refers to the field again.
                AdModel model = new AdModel();
                model.setApkname(jsonObj.getString("apkname"));//banner app's name
                model.setDes(jsonObj.getString("des"));//banner app's description;
                model.setEndtime(jsonObj.getLong("endtime"));//get banner app's endtime;
                model.setId(jsonObj.getInt("id"));//get banner app's id;
                model.setPicture(jsonObj.getString("picture"));//get banner app's picture url;
                model.setStarttime(jsonObj.getLong("starttime"));//get banner app's starttime;
                model.setTarget(jsonObj.getInt("target"));
                model.setUrl(jsonObj.getString("url"));
                // getString, getInt and getLong throw on a missing key, which ends the loop.
                // Entries parsed before the failure stay in adList: with three entries and a bad
                // second one, only the first is kept.
                model.setTime(jsonObj.getInt("time"));
                adList.add(model);
                // A match stops parsing at once, so later entries are never read. With an empty
                // appName, every entry is collected.
                if (!TextUtils.isEmpty(appName)) {
                    if (appName.equals(jsonObj.getString("apkname"))) {
                        this.model = model;
                        break;
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        if (model == null) {
            // Without a match, one collected entry is picked uniformly: for three entries,
            // nextInt(3) gives index 0, 1 or 2.
            if (adList.size() > 0) {
                model = adList.get(new Random().nextInt(adList.size()));
            }
        }
        // Posted even when already on the main thread, so the container changes only after the
        // constructor has returned.
        BaseApp.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (model != null) {
                    String des = model.getDes();
                    String url = model.getUrl();
                    String picture = model.getPicture();
                    String app_name = model.getApkname();
                    // All four fields must be non-empty; otherwise the container keeps its current
                    // children.
                    if (!TextUtils.isEmpty(des) && !TextUtils.isEmpty(picture) && !TextUtils.isEmpty(url) && !TextUtils.isEmpty(app_name)) {
                        bannerAdView.buildBanner(des, url, picture, app_name);
                        ((FrameLayout) container).removeAllViews();
                        ((FrameLayout) container).addView(bannerAdView);
                    }
                }
            }
        });
    }
}
