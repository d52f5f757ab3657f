/*
 * Feeds a banner carousel. bindData copies the banner list into the adapter. The pager then asks
 * for pages by position, and each page is inflated from banner_view_item with its image loaded by
 * Glide from that banner's imgUrl. Pages are added to the container when created and removed when
 * destroyed, and the page view itself is the key object.
 */
package com.ixverix.read.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixverix.read.R;
import com.ixverix.read.model.BannerModel;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class ViewPagerAdapter extends PagerAdapter {
    Context context;
    List<BannerModel> banners = new ArrayList<>();
    private LayoutInflater inflater;


    public ViewPagerAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Replaces the contents rather than the list reference, so later changes to the caller's list
     * don't appear here; addAll throws on a null argument.
     */
    public void bindData(List<BannerModel> list) {
        banners.clear();
        banners.addAll(list);
    }


    @Override
    public int getCount() {
        if(banners!=null)
            return banners.size();
        return 0;
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        // Matches because instantiateItem returns the page view itself as the page's key.
        return arg0 == arg1;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final View view = inflater.inflate(R.layout.banner_view_item, container,false);
        ImageView imageView = (ImageView) view.findViewById(R.id.ban_img_city);
        Glide.with(context).load(banners.get(position).imgUrl).into(imageView);
        container.addView(view);
        return view;
    }
}
