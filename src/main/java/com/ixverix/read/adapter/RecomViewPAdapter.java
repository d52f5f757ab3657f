/*
 * Supplies the pages of a ViewPager, one per novel. Each page is a recommendation card with a
 * cover, author line, summary and title. Once Universal Image Loader finishes loading the cover, a
 * blurred copy of it becomes the page background. instantiateItem inflates a new page on every
 * call, adds it to the container and returns the view itself as the page key. isViewFromObject and
 * destroyItem rely on that key being the view.
 */
package com.ixverix.read.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.ixverix.read.R;
import com.ixverix.read.common.CommData;
import com.ixverix.read.model.NovelModel;
import com.ixverix.read.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

import net.qiujuer.genius.blur.StackBlur;

public class RecomViewPAdapter extends PagerAdapter {
    Context context;
    /**
     * Filled only through bindData, which copies the caller's elements.
     */
    List<NovelModel> viewLists = new ArrayList<>();
    private LayoutInflater inflater;
    private int layw, layh;
    private DisplayImageOptions options;

    public RecomViewPAdapter(Context context) {
        this.context = context;
        layh = ScreenUtils.getScreenSize(context)[1] - 70;
        layw = ScreenUtils.getScreenSize(context)[0] - 100;
        inflater = LayoutInflater.from(context);
        // Same loading options as in RecomNovelAdapter: a placeholder while loading, memory and
        // disk caching, and a 100 ms delay before each load.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.cover_default1)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .delayBeforeLoading(100)
                .build();
    }

    @Override
    public int getCount() {
        if (viewLists != null)
            return viewLists.size();
        else
            return 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity comparison works because instantiateItem returns the page view itself as its
        // key.
        return view == object;
    }

    /**
     * Does not call notifyDataSetChanged, so the caller must call it after binding for the pager
     * to pick up the new count.
     */
    public void bindData(List<NovelModel> list) {
        this.viewLists.clear();
        this.viewLists.addAll(list);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // No view recycling: each call inflates a fresh page, and the holder only groups its views
        // so the load callback can reach backlay.
        ViewHolder holder = new ViewHolder();
        final ViewHolder finalHolder = holder;
        View view = inflater.inflate(R.layout.recom_view_cover, null);
        holder.backlay = (RelativeLayout) view.findViewById(R.id.reco_view);
        holder.cover = (ImageView) view.findViewById(R.id.ivRecommendCover);
        holder.authName = (TextView) view.findViewById(R.id.tvRecommendShort);
        holder.info = (TextView) view.findViewById(R.id.tvinfo);
        holder.airticlName = (TextView) view.findViewById(R.id.tvNovelName);
        view.setTag(holder);

        // position must be below viewLists.size(); the pager asks only for positions below
        // getCount.
        NovelModel novelModel = viewLists.get(position);

        ImageLoader.getInstance().displayImage(novelModel.cover, holder.cover, options,
                new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view,
                                                FailReason failReason) {

                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View loadedView,
                                                  Bitmap loadedImage) {
                        // The blurred bitmap, radius 50, becomes the page background. A failed or
                        // cancelled load leaves the background as the layout defines it.
                        Bitmap blurBit = StackBlur.blurNatively(loadedImage, 50, false);
                        finalHolder.backlay.setBackgroundDrawable(new BitmapDrawable(blurBit));
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {

                    }
                });

        holder.authName.setText("by" + novelModel.author + "      " + novelModel.wordCountStr + "\t|\t" + CommData.sortsMap.get(novelModel.Sortid));
        holder.info.setText(novelModel.info);
        holder.airticlName.setText("—— " + novelModel.articlename);

        // PagerAdapter requires the page to be added to the container before it is returned;
        // destroyItem removes the same view.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);

    }

    private class ViewHolder {
        private RelativeLayout backlay;
        private ImageView cover;
        private TextView authName, info, airticlName;
    }

}
