/*
 * Chooses and shows ads from two SDKs: the com.android.jy one, tagged "sy", and the com.qq.e one,
 * tagged "gdt". It serves splash screens, reader and shelf banners, native items, a dialog
 * interstitial and reward video. Each pick reads the first digit of the "sy_channel" and
 * "gdt_channel" preferences as a weight, where a missing value counts as 0, and draws a random
 * number against those weights. Results go back through IAdCallback with a tag naming the network
 * and slot, and shows and closes are counted as MobclickAgent events. One shared instance keeps
 * state between calls, so getSYNativeAd must run before loadSYNativeAd, and onDestroy releases the
 * container that showhasReadBanner stored.
 */
package com.ixverix.read.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.android.jy.BannerAd;
import com.android.jy.BannerAdListener;
import com.android.jy.NativeAd;
import com.android.jy.NativeAdItem;
import com.android.jy.NativeAdListener;
import com.android.jy.RewardAdInteractionListener;
import com.android.jy.RewardVideoAd;
import com.android.jy.SplashAd;
import com.android.jy.SplashAdListener;
import com.ixverix.read.R;
import com.ixverix.read.RhythmApp;
import com.ixverix.read.common.UserCenter;
import com.quavatra.base.BaseApplication;
import com.quavatra.base.listener.NoDoubleViewClickListener;
import com.quavatra.base.manager.SettingManager;
import com.quavatra.base.manager.SharedPreferencesUtil;
import com.quavatra.base.manager.ThemeManager;
import com.quavatra.base.util.CommonData;
import com.quavatra.base.util.DisplayUtil;
import com.qq.e.ads.banner.ADSize;
import com.qq.e.ads.banner.AbstractBannerADListener;
import com.qq.e.ads.banner.BannerView;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;
import com.umeng.analytics.MobclickAgent;

import java.util.List;
import java.util.Random;

/**
 * Reach this through getInstance. Its fields are shared by every caller, so a second call of the
 * same kind replaces what the first one stored.
 */
public class AdamHelpers {

    /**
     * The single shared instance, made by the first getInstance call.
     */
    private static AdamHelpers instance;
    /**
     * Built by getSYNativeAd and loaded by loadSYNativeAd; it stays null until getSYNativeAd sees
     * an sy weight above 0.
     */
    private NativeAd mNativeAd;
    /**
     * Set by showSplash and read inside the splash listeners only when they fire, so a newer
     * showSplash call takes over the events of a splash that is still showing.
     */
    private IAdCallback listener;
    /**
     * The express view that showGdtNative last put on screen; it is destroyed before the next one
     * replaces it.
     */
    private NativeExpressADView nativeExpressADView;
    /**
     * The container that showhasReadBanner was last given; onDestroy empties it and drops it.
     */
    private RelativeLayout readLayout;
    /**
     * The reader banner built by showReadBanner1, kept so that reloadReadBanner1 can load it
     * again.
     */
    private BannerAd readBanner1;
    /**
     * Written by getIsLuo and read right after it by showhasReadBanner and showShelfBanner;
     * between calls it only holds the last draw.
     */
    private int isLuo = 0;//广告来源 0：傻鱼，1：广点通，-1：其他

    /**
     * Every call in this class passes retCode -1024. adFrom names the network and slot, such as
     * "sy_banner", and msg carries the event name or the error text and code. showSplash passes a
     * null adFrom when both weights are 0.
     */
    public interface IAdCallback {
        void onAdCallback(String adFrom, String msg, int retCode);
    }

    /**
     * showSYNativeAd passes null when the request fails or the sy weight is 0. getSYNativeAd only
     * passes a non-empty list.
     */
    public interface INativeAdCallback {
        void onNativeAdCallback(List<NativeAdItem> mNativeItems);
    }

    /**
     * The instance is created on the first call and reused after that.
     */
    public static AdamHelpers getInstance() {
        if (instance == null) {
            instance = new AdamHelpers();
        }
        return instance;
    }

    /**
     * Draws isLuo by weight: 0 for sy and 1 for gdt, using the first digit of each stored channel
     * value.
     */
    private void getIsLuo(){
        // Weights start at 0, so a missing preference leaves that network out of the draw.
        int[] sts = {0,0};//0:傻鱼，1：广点通
        String sy_channel = SharedPreferencesUtil.getInstance().getString("sy_channel");
        String gdt_channel = SharedPreferencesUtil.getInstance().getString("gdt_channel");
        // Both parses share one try block. If the sy value fails to parse, the gdt value is never
        // read and keeps weight 0. If only the gdt value fails, the sy weight already set is kept.
        try {
            if (!TextUtils.isEmpty(sy_channel)) {
                sts[0] = Integer.parseInt(sy_channel.substring(0, 1));
            }
            if (!TextUtils.isEmpty(gdt_channel)) {
                sts[1] = Integer.parseInt(gdt_channel.substring(0, 1));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The draw covers 0 to 10*(sy+gdt). With sy 3 and gdt 2 it draws from 0..50: 0..30 (31 of
        // 51) picks sy and 31..50 (20 of 51) picks gdt. With both weights at 0 the bound is 1, the
        // draw is 0, and sy is picked.
        isLuo = new Random().nextInt(10*(sts[0]+sts[1])+1);
        if(isLuo <= 10*sts[0]){
            isLuo = 0;
        }else if(isLuo<=10*(sts[0]+sts[1])){
            isLuo = 1;
        }else {
            isLuo = -1;
        }
    }

    /**
     * Adds a full-width banner at the bottom of the container and loads it. Only the first
     * callback, if there is one, hears the no-ad and received events. A null container does
     * nothing, and the container's context must be an Activity for the cast.
     */
    private void showGdtBanner(RelativeLayout container, IAdCallback... callbacks){
        if(container!=null) {
            Context context = container.getContext();
            BannerView bv = new BannerView((Activity) context, ADSize.BANNER, "1107771769", "4040343053330772");
            bv.setRefresh(30);
            bv.setADListener(new AbstractBannerADListener() {
                @Override
                public void onNoAD(AdError adError) {
                    LogUtils.e("AD_DEMO", "BannerNoAD，eCode=" + adError.getErrorCode());
                    if (callbacks != null && callbacks.length > 0) {
                        callbacks[0].onAdCallback("gdt_banner", "onNoAD, msg =" + adError.getErrorMsg() + "code =" + adError.getErrorCode(), -1024);
                    }
                }

                @Override
                public void onADReceiv() {
                    MobclickAgent.onEvent(container.getContext(), "gdt_banner_show");
                    if (callbacks != null && callbacks.length > 0) {
                        callbacks[0].onAdCallback("gdt_banner", "onADShow", -1024);
                    }
                }
            });
            RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            container.addView(bv, rlp);
            bv.loadAD();
        }
    }

    // 加载广点通原生模板广告
    private void showGdtNative(final RelativeLayout container, String adId) {
        // Requests one full-width, auto-height express ad for adId. Nothing is reported to a
        // caller, and a failed load leaves the container as it was.
        if (container != null) {
            Context context = container.getContext();
            com.qq.e.ads.nativ.ADSize adSize = new com.qq.e.ads.nativ.ADSize(com.qq.e.ads.nativ.ADSize.FULL_WIDTH, com.qq.e.ads.nativ.ADSize.AUTO_HEIGHT);
            NativeExpressAD nativeADManager = new NativeExpressAD(context, adSize, "1107771769", adId, new NativeExpressAD.NativeExpressADListener() {

                @Override
                public void onNoAD(AdError adError) {
                }

                @Override
                public void onADLoaded(List<NativeExpressADView> list) {
                    // The previous express view is destroyed before the shared field points at the
                    // new one, so only one view stays alive.
                    if (nativeExpressADView != null) {
                        nativeExpressADView.destroy();
                    }
                    // The container may have been hidden by onADClosed or may still hold an older
                    // ad, so it is shown and emptied before the new view is added.
                    if (container.getVisibility() != View.VISIBLE) {
                        container.setVisibility(View.VISIBLE);
                    }
                    if (container.getChildCount() > 0) {
                        container.removeAllViews();
                    }
                    // Only the first view is used, which matches the loadAD(1) request below.
                    nativeExpressADView = list.get(0);
                    container.addView(nativeExpressADView);
                    nativeExpressADView.render();
                    MobclickAgent.onEvent(container.getContext(), "gdt_native_show");
                }

                @Override
                public void onRenderFail(NativeExpressADView nativeExpressADView) {
                }

                @Override
                public void onRenderSuccess(NativeExpressADView nativeExpressADView) {
                }

                @Override
                public void onADExposure(NativeExpressADView nativeExpressADView) {
                }

                @Override
                public void onADClicked(NativeExpressADView nativeExpressADView) {
                }

                @Override
                public void onADClosed(NativeExpressADView nativeExpressADView) {
                    // Closing removes the ad and hides the container; another showGdtNative call
                    // is needed to show a new one.
                    if (container != null && container.getChildCount() > 0) {
                        container.removeAllViews();
                        container.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onADLeftApplication(NativeExpressADView nativeExpressADView) {
                }

                @Override
                public void onADOpenOverlay(NativeExpressADView nativeExpressADView) {
                }

                @Override
                public void onADCloseOverlay(NativeExpressADView nativeExpressADView) {
                }
            });
            nativeADManager.setVideoOption(new VideoOption.Builder()
                    .setAutoPlayPolicy(VideoOption.AutoPlayPolicy.WIFI) // WIFI 环境下可以自动播放视频
                    .setAutoPlayMuted(true) // 自动播放时为静音
                    .build()); // 设置 video 的相关参数
            nativeADManager.loadAD(1);
        }
    }

    /**
     * Shows a gdt splash in adContainer. Dismissal, no-ad and click are reported through the
     * listener field set by showSplash, and 2_000 is passed as the constructor's last argument.
     */
    private void showGdtSplash(RelativeLayout adContainer){
        if (adContainer == null)
            return;
        Context context = adContainer.getContext();
        SplashAD splashAD = new SplashAD((Activity)context, adContainer, "1107771769", "1030943073333774", new SplashADListener() {
            @Override
            public void onADDismissed() {
                if (listener != null) {
                    listener.onAdCallback("gdt_splash", "closed", -1024);
                }
            }

            @Override
            public void onNoAD(AdError adError) {
                if (listener != null) {
                    listener.onAdCallback("gdt_splash", "onNoAD, msg =" + adError.getErrorMsg() + "code =" + adError.getErrorCode(), -1024);
                }
            }

            @Override
            public void onADPresent() {
                MobclickAgent.onEvent(context, "gdt_splash_show");
            }

            @Override
            public void onADClicked() {
                listener.onAdCallback("gdt_splash", "click", -1024);
            }

            @Override
            public void onADTick(long l) {
            }

            @Override
            public void onADExposure() {

            }
        }, 2_000);
    }

    /**
     * Does the same job as showGdtSplash for the sy network. The ad is created inside a runnable
     * posted through BaseApplication.runOnUiThread, and the null check also runs inside that
     * runnable.
     */
    private void showSYSplash(RelativeLayout adContainer){
        BaseApplication.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (adContainer == null)
                    return;
                Context context = adContainer.getContext();
                SplashAd splashAd = new SplashAd((Activity)context, adContainer, "23671", new SplashAdListener() {
                    @Override
                    public void onAdDismissed() {
                        if (listener != null) {
                            listener.onAdCallback("sy_splash", "splashDidClosed", -1024);
                        }
                    }

                    @Override
                    public void onAdFailed(int i, String s) {
                        if (listener != null) {
                            listener.onAdCallback("sy_splash", "onNoAD, msg =" + s + "code =" + i, -1024);
                        }
                    }

                    @Override
                    public void onAdClick() {
                        listener.onAdCallback("sy_splash", "click", -1024);
                    }

                    @Override
                    public void onAdShow() {
                        MobclickAgent.onEvent(context, "sy_splash_show");
                    }
                });
            }
        });

    }

    /**
     * Loads an sy banner into adContainer. With a callback, the second slot id and a refresh of 30
     * are used, and the first callback hears dismiss, failure and show. With no callback, the
     * first slot id and a refresh of 0 are used. adContainer must be non-null and have an Activity
     * context.
     */
    public void showSYBanner(RelativeLayout adContainer, IAdCallback... callbacks){
        String switchID = "23679";
        if(callbacks != null && callbacks.length > 0){
            switchID = "23672";
        }

        Context context = adContainer.getContext();
        BannerAd bannerAd = new BannerAd((Activity) context, adContainer, switchID, new BannerAdListener() {
            @Override
            public void onAdDismissed() {
                if (callbacks != null && callbacks.length >0) {
                    callbacks[0].onAdCallback("sy_banner", "onAdDismissed", -1024);
                }
            }

            @Override
            public void onAdFailed(int i, String s) {
                if (callbacks != null && callbacks.length >0) {
                    callbacks[0].onAdCallback("sy_banner", "onNoAD, msg =" + s + "code =" + i, -1024);
                }
            }

            @Override
            public void onAdClick() {

            }

            @Override
            public void onAdShow() {
                MobclickAgent.onEvent(context, "sy_banner_show");
                if (callbacks != null && callbacks.length >0) {
                    callbacks[0].onAdCallback("sy_banner", "onADShow", -1024);
                }
            }
        });
        bannerAd.setRefresh(callbacks != null && callbacks.length > 0 ? 30 : 0);
        bannerAd.loadAd();
    }

    /**
     * Reward video is served by the sy network only.
     */
    public void showVideoAd(Context context, IAdCallback callback){
        showSYVideoAd(context, callback);
    }
    /**
     * Loads the reward video at once. The callback may be null; otherwise it hears close,
     * completion and errors, each with retCode -1024.
     */
    private void showSYVideoAd(Context context, IAdCallback callback){
        new RewardVideoAd((Activity) context, "23675", new RewardAdInteractionListener() {

            @Override
            public void onRewardVerify(boolean b, int i, String s) {

            }

            @Override
            public void onRewardVideoAdLoad() {

            }

            @Override
            public void onRewardVideoCached() {

            }

            @Override
            public void onAdClose() {
                // The analytics event is sent before the callback, so it is counted even when no
                // callback is given.
                MobclickAgent.onEvent(context, "sy_video_close");
                if (callback != null) {
                    callback.onAdCallback("sy_video", "onAdClose", -1024);
                }
            }

            @Override
            public void onAdShow() {
                MobclickAgent.onEvent(context, "sy_video_show");
            }

            @Override
            public void onAdVideoBarClick() {
                MobclickAgent.onEvent(context, "sy_video_down");
            }

            @Override
            public void onVideoComplete() {
                MobclickAgent.onEvent(context, "sy_video_over");
                if (callback != null) {
                    callback.onAdCallback("sy_video", "onVideoComplete", -1024);
                }
            }

            @Override
            public void onError(int i, String s) {
                if (callback != null) {
                    callback.onAdCallback("sy_splash", "onError, msg =" + s + "code =" + i, -1024);
                }
            }
        }).loadAd();
    }

    /**
     * Builds the native ad only when the sy weight is above 0, and nothing loads until
     * loadSYNativeAd(count) is called. The callback runs only for a non-empty list, and failures
     * are printed rather than reported. Unlike in getIsLuo, a first character that is not a digit
     * makes parseInt throw out of this method.
     */
    public void getSYNativeAd(final Activity activity, String adId, final INativeAdCallback callback) {
        String channel = SharedPreferencesUtil.getInstance().getString("sy_channel");
        int st = 0;
        if (!TextUtils.isEmpty(channel)) {
            st = Integer.parseInt(channel.substring(0, 1));
        }
        if (st > 0) {
            mNativeAd = new NativeAd(activity, adId, new NativeAdListener() {
                @Override
                public void onNativeLoad(List<NativeAdItem> list) {
                    if (list != null && list.size() > 0) {
                        callback.onNativeAdCallback(list);
                    }
                }

                @Override
                public void onAdFailed(int i, String s) {
                    System.out.println(s);
                }

                @Override
                public void onAdShow(NativeAdItem nativeAdItem) {
                }

                @Override
                public void onAdClick(View view, NativeAdItem nativeAdItem) {
                }
            });
        }
    }

    /**
     * Loads the ad built by the last getSYNativeAd call and does nothing if none was built.
     */
    public void loadSYNativeAd(int count) {
        if (mNativeAd != null) {
            mNativeAd.loadAd(count);
        }

    }

    public void onResume(RelativeLayout adContainer){

    }

    public void onPause() {
    }

    /**
     * Empties and forgets the container stored by showhasReadBanner, so a later call to this
     * method does nothing until that container is set again.
     */
    public void onDestroy() {
        if (readLayout != null) {
            readLayout.removeAllViews();
            readLayout = null;
        }

    }

    /**
     * Shows a full-screen dialog that cannot be cancelled and runs showSplash in its ad area. The
     * first callback of any kind (close, no ad, click or no weights) dismisses the dialog. The
     * splash is requested even when the activity is finishing and the dialog was not shown.
     */
    public void showAdDialog(Activity activity) {
        final Dialog authDialog = new Dialog(activity, R.style.FullHeightDialog);
        authDialog.setCanceledOnTouchOutside(false);
        authDialog.setCancelable(false);
        final View authDialogView = LayoutInflater.from(activity).inflate(R.layout.view_splash, null);
        authDialog.setContentView(authDialogView);
        RelativeLayout layoutAd = (RelativeLayout) authDialogView.findViewById(R.id.layoutAd);
        // The ad area's height is screenHeight*297/368+1 in integer math. For 1840 that is
        // 546480/368 = 1485, plus 1 gives 1486.
        layoutAd.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, CommonData.screenHeight * 297/368 +1));
        Window mWindow = authDialog.getWindow();
        WindowManager.LayoutParams params = mWindow.getAttributes();
        params.gravity = Gravity.CENTER;
        params.width = CommonData.screenWidth;
        params.height = CommonData.screenHeight;
        // Applies the centered, full-screen size to the dialog's window.
        authDialog.onWindowAttributesChanged(params);
        if (!activity.isFinishing()) {
            authDialog.show();
        }
        showSplash(layoutAd, new IAdCallback() {
            @Override
            public void onAdCallback(String adFrom, String msg, int retCode) {
                // Dismissal is posted to the UI thread and is skipped once the activity is
                // finishing.
                RhythmApp.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!activity.isFinishing()) {
                            authDialog.dismiss();
                        }
                    }
                });
            }
        });
    }

    /**
     * Shows an sy banner inside a dialog when the sy weight is above 0 and otherwise does nothing.
     * The dialog closes on back, when the ad closes or fails, and on a tap once the ad has shown;
     * a touch outside it does not close it.
     */
    public void showInterAd(Activity activity) {
        String channel = SharedPreferencesUtil.getInstance().getString("sy_channel");
        int st = 0;
        if (!TextUtils.isEmpty(channel)) {
            st = Integer.parseInt(channel.substring(0, 1));
        }
        if (st > 0) {
            final Dialog authDialog = new Dialog(activity, R.style.FullTradsDialog);
            authDialog.setCanceledOnTouchOutside(false);
            authDialog.setCancelable(true);
            final View authDialogView = LayoutInflater.from(activity).inflate(R.layout.view_inter, null);
            // The dialog uses the reader's current theme.
            int theme = SettingManager.getInstance().getReadTheme();
            ThemeManager.setReaderTheme(theme, authDialogView);
            authDialog.setContentView(authDialogView);
            RelativeLayout layoutAd = (RelativeLayout) authDialogView.findViewById(R.id.layoutAd);

            Window mWindow = authDialog.getWindow();
            WindowManager.LayoutParams params = mWindow.getAttributes();
            params.gravity = Gravity.CENTER;
            params.width = CommonData.screenWidth;
            // The window height is the screen height minus 65dp, and its width is the full screen
            // width.
            params.height = CommonData.screenHeight - DisplayUtil.dip2px(65);

            authDialog.onWindowAttributesChanged(params);
            if (!activity.isFinishing()) {
                authDialog.show();
            }
            // There is no tap handler until onAdShow sets one, so a tap before the ad appears does
            // nothing.
            authDialogView.setOnClickListener(null);
            BannerAd bannerAd = new BannerAd(activity, layoutAd, "23678", new BannerAdListener() {
                @Override
                public void onAdDismissed() {
                    if (!activity.isFinishing()) {
                        authDialog.dismiss();
                    }
                }

                @Override
                public void onAdFailed(int i, String s) {
                    if (!activity.isFinishing()) {
                        authDialog.dismiss();
                    }
                }

                @Override
                public void onAdClick() {

                }

                @Override
                public void onAdShow() {
                    MobclickAgent.onEvent(activity, "sy_banner_show");
                    authDialogView.setOnClickListener(new NoDoubleViewClickListener() {
                        @Override
                        public void onNoDoubleClick(View v) {
                            if (!activity.isFinishing()) {
                                authDialog.dismiss();
                            }
                        }
                    });
                }
            });
            bannerAd.setRefresh(0);
            bannerAd.loadAd();
        }
    }

    /**
     * Loads a sy banner with refresh 30 for the reader only when a sy_channel value is stored and
     * the user is not a VIP. The stored value is only checked for being non-empty here, not parsed
     * as a weight. The banner is kept for reloadReadBanner1.
     */
    public void showReadBanner1(RelativeLayout adContainer, IAdCallback callback){
        String channel = SharedPreferencesUtil.getInstance().getString("sy_channel");
        if (!TextUtils.isEmpty(channel) && !"1".equals(UserCenter.getCurrentUser().isVip)) {
            readBanner1 = new BannerAd((Activity)adContainer.getContext(), adContainer, "23699", new BannerAdListener() {
                @Override
                public void onAdDismissed() {
                    if (callback != null) {
                        callback.onAdCallback("sy_banner", "onAdDismissed", -1024);
                    }
                }

                @Override
                public void onAdFailed(int i, String s) {
                    if (callback != null) {
                        callback.onAdCallback("sy_banner", "onNoAD, msg =" + s + "code =" + i, -1024);
                    }
                }

                @Override
                public void onAdClick() {

                }

                @Override
                public void onAdShow() {
                    MobclickAgent.onEvent(adContainer.getContext(), "sy_banner_show");
                    if (callback != null) {
                        callback.onAdCallback("sy_banner", "onADShow", -1024);
                    }
                }
            });
            readBanner1.setRefresh(30);
            readBanner1.loadAd();
        }
    }

    /**
     * Loads the kept reader banner again; it has no effect before showReadBanner1 has built one.
     */
    public void reloadReadBanner1(){
        if (readBanner1 != null) {
            readBanner1.loadAd();
        }
    }

    /**
     * Picks an ad for the reader container with getIsLuo and passes no callback. An sy pick uses
     * showSYBanner's no-callback slot. A gdt pick shows a gdt banner on a draw of 1, or a gdt
     * express ad with one of two ids on a draw of 2 or 3. The container is kept for onDestroy.
     */
    public void showhasReadBanner(RelativeLayout adContainer){
        readLayout = adContainer;
        getIsLuo();
        if(isLuo == 0){//横幅
            showSYBanner(adContainer);
        }else if(isLuo == 1){
            // nextInt(3)+1 gives 1, 2 or 3 with equal chance, so the banner comes up one time in
            // three and the express ad two times in three.
            int random = new Random().nextInt(3)+1;//1:gdt 横幅, 2、3：gdt native
            if(random == 1){//gdt 横幅
                showGdtBanner(adContainer);
            }else{
                String adId;
                if (random == 2) {
                    adId = "2070849105810462";
                } else if (random == 3) {
                    adId = "3040347145418788";
                } else {
                    return;
                }
                showGdtNative(adContainer, adId);
            }
        }else{
            int random = new Random().nextInt(3)+1;//1:gdt 横幅, 2、3：gdt native
            // Uses the same one-in-three split as the gdt branch above.
            if(random == 1){
                showGdtBanner(adContainer);
            }else {
                String adId;
                if (random == 2) {
                    adId = "2070849105810462";
                } else {
                    adId = "3040347145418788";
                }
                showGdtNative(adContainer, adId);
            }
        }
    }

    /**
     * Builds a local NativeAd and loads count items at once, leaving mNativeAd as it was. The
     * callback gets the list, or null on failure or when the sy weight is 0, so it must handle
     * null.
     */
    public void showSYNativeAd(final Activity activity, String adId, int count, final INativeAdCallback callback) {
        String channel = SharedPreferencesUtil.getInstance().getString("sy_channel");
        int st = 0;
        if (!TextUtils.isEmpty(channel)) {
            st = Integer.parseInt(channel.substring(0, 1));
        }
        if (st > 0) {
            NativeAd mNativeAd = new NativeAd(activity, adId, new NativeAdListener() {
                @Override
                public void onNativeLoad(List<NativeAdItem> list) {
                    if (callback != null) {
                        callback.onNativeAdCallback(list);
                    }
                }

                @Override
                public void onAdFailed(int i, String s) {
                    if (callback != null) {
                        callback.onNativeAdCallback(null);
                    }
                }

                @Override
                public void onAdShow(NativeAdItem nativeAdItem) {

                }

                @Override
                public void onAdClick(View view, NativeAdItem nativeAdItem) {

                }
            });
            mNativeAd.loadAd(count);
        }else{
            if (callback != null) {
                callback.onNativeAdCallback(null);
            }
        }
    }

    /**
     * An sy pick goes through showSYBanner with the callback, which uses the refreshing slot; any
     * other pick shows a gdt banner with the same callback.
     */
    public void showShelfBanner(RelativeLayout adContainer, IAdCallback callback) {
        getIsLuo();
        if(isLuo == 0){//傻鱼
            showSYBanner(adContainer, callback);
        }else{
            showGdtBanner(adContainer, isLuo==1?callback:callback);
        }
    }

    /**
     * Stores the listener for the splash callbacks, then draws between gdt and sy by weight.
     * Unlike in getIsLuo, gdt owns the low end of the range, and a parse failure here is not
     * caught.
     */
    public void showSplash(RelativeLayout adContainer, final IAdCallback listener) {
        this.listener = listener;
        String gdtChannel = SharedPreferencesUtil.getInstance().getString("gdt_channel");
        String syChannel = SharedPreferencesUtil.getInstance().getString("sy_channel");
        int gdtTs = 0, syTs = 0;
        if (!TextUtils.isEmpty(gdtChannel)) {
            gdtTs = Integer.parseInt(gdtChannel.substring(0, 1));
        }
        if (!TextUtils.isEmpty(syChannel)) {
            syTs = Integer.parseInt(syChannel.substring(0, 1));
        }
        if ((syTs + gdtTs) != 0) {
            Random random = new Random();
            // With gdt 2 and sy 3 the draw is 0..50: 0..20 (21 of 51) picks gdt and 21..50 (30 of
            // 51) picks sy.
            int p = random.nextInt((gdtTs + syTs) * 10 + 1);
            if (p <= gdtTs * 10) {
                //使用广点通
                showGdtSplash(adContainer);
            } else {
                //使用傻鱼
                showSYSplash(adContainer);
            }
        } else {
            // With both weights at 0, no ad is requested and the listener is told at once, with a
            // null adFrom.
            if (listener != null) {
                listener.onAdCallback(null, "ad no control", -1024);
            }
        }
    }


}
