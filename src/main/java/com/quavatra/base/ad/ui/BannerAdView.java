/*
 * Bottom banner ad view that inflates view_banner_ad into itself. After buildBanner it shows a
 * description, an icon and an action button labelled open or install, depending on whether the
 * given package is installed. The button launches the installed app or fires an ACTION_VIEW intent
 * for the url. The close icon hides this view and its parent. All three constructors run init, so
 * the child views are bound before buildBanner is called.
 */
package com.quavatra.base.ad.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavatra.base.R;
import com.quavatra.base.listener.NoDoubleViewClickListener;
import com.quavatra.base.util.BookUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Describe：底部广告控件
 */
public class BannerAdView extends LinearLayout {

    private Context mContext;

    private ImageView imgIcon;
    private TextView tvAdDes;
    private Button bannerbtn;
    private ImageView close;

    public BannerAdView(Context context) {
        super(context);
        init();
    }

    public BannerAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @SuppressLint("NewApi")
    public BannerAdView(Context ctx, AttributeSet attrs, int defStyle) {
        super(ctx, attrs, defStyle);
        init();
    }

    private void init() {
        mContext = getContext();
        View rootView = LayoutInflater.from(mContext).inflate(R.layout.view_banner_ad, this);
        imgIcon = (ImageView) rootView.findViewById(R.id.imgIcon);
        tvAdDes = (TextView) rootView.findViewById(R.id.tvAdDes);
        bannerbtn = (Button) rootView.findViewById(R.id.bannerbtn);
        close = (ImageView) rootView.findViewById(R.id.close);

    }

    public void buildBanner(String desc, final String url, String iconName, final String packageName) {
        tvAdDes.setText(desc);
        //动态获取资源id
        int id = getResources().getIdentifier(iconName, "drawable", mContext.getPackageName());
        if (id == 0) {
            ImageLoader.getInstance().displayImage(iconName, imgIcon);
        } else {
            ImageLoader.getInstance().displayImage("drawable://" + id, imgIcon);
        }

        // The label is chosen once, at build time: 打开 (open) when installed, 安装 (install)
        // otherwise.
        if (BookUtil.isApkInstalled(mContext, packageName))//已经安装，则显示打开
        {
            bannerbtn.setText("打开");
        } else {
            bannerbtn.setText("安装");
        }

        bannerbtn.setOnClickListener(new NoDoubleViewClickListener() {
            @Override
            public void onNoDoubleClick(View v) {

                // Installation is checked again at click time, so an app installed after the
                // banner was built is opened instead of sending the user to the url.
                if (BookUtil.isApkInstalled(mContext, packageName)) {
                    // Requires the view's context to be an Activity; the cast throws otherwise.
                    BookUtil.startAPP((Activity) mContext, packageName);
                } else {
                    // With the app not installed and no url, the click does nothing.
                    if (!TextUtils.isEmpty(url)) {
                        Intent in = new Intent(Intent.ACTION_VIEW);
                        in.setData(Uri.parse(url));
                        mContext.startActivity(in);
                    }

                }

            }
        });

        close.setOnClickListener(new NoDoubleViewClickListener() {

            @Override
            public void onNoDoubleClick(View v) {
                // Also hides the parent, which must be a FrameLayout; the cast throws for any
                // other parent type.
                BannerAdView.this.setVisibility(View.GONE);
                ((FrameLayout) BannerAdView.this.getParent())
                        .setVisibility(View.GONE);
            }
        });


    }


}
