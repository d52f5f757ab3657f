/*
 * Splash screen ad view made of an ad image and a countdown label, inflated from view_screen_ad.
 * Callers set the image through setBackgroundDrawable, attach click handlers to the image and the
 * label, and call resetCountdown before startTimer. The label stays hidden until startTimer, then
 * shows the remaining whole seconds on each tick.
 */
package com.quavatra.base.ad.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavatra.base.R;

/**
 * Describe：闪屏开屏广告控件
 */
public class SpashAdView extends LinearLayout {

    private ImageView imgScreenAd;
    private TextView tvTimerTask;

    private TimeCount time;

    public SpashAdView(Context context) {
        super(context);
        init();
    }

    public SpashAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @SuppressLint("NewApi")
    public SpashAdView(Context ctx, AttributeSet attrs, int defStyle) {
        super(ctx, attrs, defStyle);
        init();
    }

    private void init() {
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.view_screen_ad, this);
        imgScreenAd = (ImageView) rootView.findViewById(R.id.imgScreenAd);
        tvTimerTask = (TextView) rootView.findViewById(R.id.tvTimerTask);
        // Alpha 135 of 255 makes the label background semi-transparent. This needs the layout to
        // give the label a background, because getBackground returns null without one.
        tvTimerTask.getBackground().setAlpha(135);
        tvTimerTask.setVisibility(View.GONE);
    }

    // 闪屏页面，定时器倒计时，每秒刷新一次
    public void resetCountdown(int duration) {
        // duration is in milliseconds, with a tick every 1000 ms. This only builds the timer:
        // startTimer must follow, and calling startTimer before any resetCountdown fails because
        // time is still null.
        time = new TimeCount(duration, 1000);
    }

    @Override
    public void setBackgroundDrawable(Drawable d) {
        if (d != null) {
            imgScreenAd.setImageDrawable(d);
        }
    }

    public void setDownloadClickListener(OnClickListener l) {
        imgScreenAd.setOnClickListener(l);
    }

    public void setJumpClickListener(OnClickListener l) {
        tvTimerTask.setOnClickListener(l);
    }

    public void startTimer() {
        tvTimerTask.setVisibility(View.VISIBLE);
        time.start();// 开始计时
    }

    /**
     * The null check lets callers stop the timer before resetCountdown was ever called.
     */
    public void stopTimer() {
        if (time != null)
            time.cancel();
    }

    class TimeCount extends CountDownTimer {

        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {

        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division floors the seconds; for example, 4300 ms left shows 4秒后跳过.
            tvTimerTask.setText((millisUntilFinished / 1000) + "秒后跳过");
        }

    }

}
