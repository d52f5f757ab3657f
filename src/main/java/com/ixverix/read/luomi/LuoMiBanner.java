/*
 * A RelativeLayout that shows one image ad from a host layout and refreshes it on a timer.
 * refreshData fetches an ad through LuoGetApi, parses it into the shared AdsLuoModel and reports
 * its count URL. Only after that report succeeds does it load the image on the UI thread and call
 * onLuoShow. A click reports the click URL and, on success, opens the target in LuoMiSerActivity
 * or downloads an APK through DownloadUtils, reporting start, end and install with templated URLs.
 * onLoad starts the cycle and onDestory stops it.
 */
package com.ixverix.read.luomi;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.ixverix.read.YueMinAppSDK;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LuoMiBanner extends RelativeLayout {
    private Context mContext;
    private String appkey;

    private ImageView imageView;
    private RelativeLayout layout;
    /**
     * Passed unchanged to LuoGetApi.getAdApi with every request.
     */
    private int adszValue;
    /**
     * Refresh period in milliseconds; 0 turns off repeated refresh.
     */
    private int time=3000;
    private LuomiListener luomiListener;
    private Handler handler;
    /**
     * A single model reused for every ad. Each response overwrites its fields, so a click acts on
     * whichever ad was parsed last.
     */
    private AdsLuoModel adsLuoModel;

    /**
     * Removes all pending refreshes and drops the handler, then clears flag so an image report
     * that arrives later no longer loads or calls onLuoShow. Only onLoad restarts the cycle.
     */
    public void onDestory(){
      if (handler!=null){
          handler.removeCallbacksAndMessages(null);
          handler=null;
      }
      flag=false;
    }



    /**
     * Sets flag and fetches at once. Each refreshData call schedules the next one, so calling
     * onLoad while already running adds a second refresh chain.
     */
    public void onLoad(){
        flag=true;
        refreshData();
    }

    /**
     * Gates the UI-thread display step; onLoad sets it and onDestory clears it.
     */
    private boolean flag=true;
    //时间单位都是毫秒
    public LuoMiBanner(RelativeLayout layout, String appkey, int adszValue, int time) {
        super(layout.getContext());
        this.layout = layout;
        this.mContext = layout.getContext();
        this.appkey = appkey;
        this.adszValue=adszValue;
        // Example: 0 turns refresh off, 1500 or any negative value keeps the 3000 default, and
        // 5000 is used as given.
        if (time==0){
            this.time=time;
        }else if (time<3000){
            //小于3000毫秒时保留默认值
        }else {
            this.time=time;
        }

        // The model must exist before bindListener, because its click handler reads the model.
        adsLuoModel=new AdsLuoModel();
        initView();
        handler=new Handler();
        bindListener();
    }

    private void bindListener() {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no click URL yet, nothing is reported or opened, but onLuoClick below still
                // fires.
                if (!TextUtils.isEmpty(adsLuoModel.click_url)){

                    LuoGetApi.getsussUrl(adsLuoModel.click_url,new LuoGetApi.ILuoHttpCallback() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                JSONObject obj=new JSONObject(response);
                                int succ=obj.getInt("succ");
                                // The action runs only when the click report answers succ 1.
                                // is_link "1" opens gotourl as a web page, "2" downloads it as an
                                // APK named by the current time in milliseconds, and any other
                                // value does nothing.
                                if (succ==1){
                                    if (adsLuoModel.is_link.equals("1")){
                                        //跳转到html页面
                                        Intent intent = new Intent(mContext, LuoMiSerActivity.class);
                                        intent.putExtra("web_luomi_url", adsLuoModel.gotourl);
                                        mContext.startActivity(intent);

                                    }else if (adsLuoModel.is_link.equals("2")){
                                        //下载应用
                                        new DownloadUtils(mContext).downloadAPK(adsLuoModel.gotourl, System.currentTimeMillis() + "", new DownloadUtils.MyOnLoadDownListener() {
                                            @Override
                                            public void Onfinfish() {
                                            Log.e("luomi---","下载完成");
                                                // The varargs here hold one two-element array, so
                                                // getDevTimeUrl replaces {dev_time} in edown_url
                                                // with the current time in milliseconds.
                                                String imp_url=getDevTimeUrl(adsLuoModel.edown_url,new String[][]{{"dev_time",""+System.currentTimeMillis()}});
                                                LuoGetApi.getsussUrl(imp_url, new LuoGetApi.ILuoHttpCallback() {
                                                    @Override
                                                    public void onResponse(String response) {
                                                    }
                                                });



                                            }

                                            @Override
                                            public void OninStallApp(String PackName) {
                                                Log.e("luomi---","开始安装");
                                                // Two pairs fill both {dev_time} and {packageName}
                                                // in finish_url.
                                                String imp_url=getDevTimeUrl(adsLuoModel.finish_url,new String[]{"dev_time",""+System.currentTimeMillis()},new String[]{"packageName",PackName});
                                                LuoGetApi.getsussUrl(imp_url, new LuoGetApi.ILuoHttpCallback() {
                                                    @Override
                                                    public void onResponse(String response) {
                                                    }
                                                });

                                            }

                                            @Override
                                            public void OnStar() {
                                                Log.e("luomi---","开始下载");
                                                String imp_url=getDevTimeUrl(adsLuoModel.sdown_url,new String[][]{{"dev_time",""+System.currentTimeMillis()}});
                                                LuoGetApi.getsussUrl(imp_url, new LuoGetApi.ILuoHttpCallback() {
                                                    @Override
                                                    public void onResponse(String response) {
                                                    }
                                                });
                                            }
                                        });


                                    }


                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });

                }
                // Fires on every click, before the asynchronous report returns and whether or not
                // a click URL exists. It is called without a null check, so a listener must be set
                // first.
                luomiListener.onLuoClick();

            }
        });


    }



    //自定义替换
    private String getDevTimeUrl(String imp_url, String[]... values) {
        // Each value is a {key, replacement} pair, and every {key} occurrence is replaced in
        // order. Example: "a?t={dev_time}" with {"dev_time","17"} gives "a?t=17"; a key that is
        // not present leaves the URL unchanged.
        for (String[] value : values) {
            imp_url = imp_url.replace("{" + value[0] + "}", value[1]);
        }
        return imp_url;
    }

    /**
     * Schedules its own next run before requesting, so the timer keeps going when a request fails
     * or returns no ad; with time 0 it fetches only once.
     */
    private void refreshData() {
        //发起请求广告
        if (time!=0&&mContext!=null){
            // onDestory nulls the handler, so a restart through onLoad builds a new one here.
            if (handler==null){
                handler=new Handler();
            }

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshData();
                }
            },time);
        }

            LuoGetApi.getAdApi(appkey, 1080, 600, adszValue, new LuoGetApi.ILuoHttpCallback() {
            @Override
            public void onResponse(String response) {
                // A null response reports "error code= 0"; a response without "ads" reports the
                // server's own code.
                if (response!=null){
                    JSONObject obj= null;
                    try {
                        obj = new JSONObject(response);

                        // getString throws JSONException when apiversion, succ or code is missing.
                        // The outer catch then skips the ad and only prints the stack trace.
                        String apiversion=obj.getString("apiversion");
                        String succ=obj.getString("succ");
                        String code=obj.getString("code");
                        if (obj.has("ads")){
                            JSONObject ad=obj.getJSONObject("ads");
                            adsLuoModel.imgurl=ad.getString("imgurl");
                            adsLuoModel.title=ad.getString("wenzi");
                            adsLuoModel.wenzi2=ad.getString("wenzi2");
                            adsLuoModel.width=ad.getInt("width");
                            adsLuoModel.height=ad.getInt("height");
                            adsLuoModel.mediaid=ad.getString("mediaid");
                            adsLuoModel.planid=ad.getString("planid");
                            adsLuoModel.gotourl=ad.getString("gotourl");
                            adsLuoModel.key=ad.getString("key");
                            // count_url and click_url arrive as JSON array strings; getUrl keeps
                            // only the first element of each.
                            adsLuoModel.count_url=getUrl(ad.getString("count_url"));
                            adsLuoModel.click_url=getUrl(ad.getString("click_url"));
                            adsLuoModel.sdown_url=ad.getString("sdown_url");
                            adsLuoModel.edown_url=ad.getString("edown_url");
                            adsLuoModel.finish_url=ad.getString("finish_url");
                            adsLuoModel.is_link=ad.getString("is_link");

                            //上报
                            LuoGetApi.getsussUrl(adsLuoModel.count_url, new LuoGetApi.ILuoHttpCallback() {
                                @Override
                                public void onResponse(String response) {
                                    // The image is shown only after the count report answers succ
                                    // 1. The Glide load and onLuoShow are posted through
                                    // YueMinAppSDK.runOnUiThread for the view work.
                                    try {
                                        JSONObject obj=new JSONObject(response);
                                        int succ=obj.getInt("succ");
                                        if (succ==1){
                                            YueMinAppSDK.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // flag is checked when the Runnable runs, so an ad
                                                    // whose report lands after onDestory is not shown.
                                                    if (flag){
                                                        if (!TextUtils.isEmpty(adsLuoModel.imgurl)){
                                                            Glide.with(mContext).load(adsLuoModel.imgurl).into(imageView);
                                                            luomiListener.onLuoShow();
                                                        }

                                                    }

                                                }
                                            });


                                            }

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                            });
                        }else {
                            luomiListener.onLuoError("error code= "+code);

                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else {
                    luomiListener.onLuoError("error code= 0");


                }


            }
        });
    }
    /**
     * Example: the string ["u1","u2"] gives u1. A string that is not a JSON array, or an empty
     * array, gives "", so a later click only calls onLuoClick.
     */
    private String getUrl(String url){

        try {
            JSONArray jsonArray=new JSONArray(url);
              return jsonArray.getString(0);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";

    }

    private void initView() {

        imageView = new ImageView(mContext);
        // The image is given the host layout's LayoutParams, so its size follows the size set on
        // the host.
        imageView.setLayoutParams(layout.getLayoutParams());
        addView(imageView);
    }

    /**
     * Must be set before onLoad or the first click, since the show, click and error paths call it
     * directly.
     */
    public void setLuomiListener(LuomiListener luomiListener) {
        this.luomiListener = luomiListener;
    }
}
