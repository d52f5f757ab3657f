/*
 * Builds tall recommendation cards for a list. Each row shows a cover, an author line with word
 * count and category name, a summary and a title. Covers load through Universal Image Loader with
 * the options built in the constructor. When a load completes, its callback blurs the loaded cover
 * and sets it as the row's backlay background.
 */
package com.ixverix.read.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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

public class RecomNovelAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<NovelModel> novelList = new ArrayList<>();
    /**
     * Overwritten in the constructor, and read only when a row is first inflated.
     */
    private int layh = 20;
    private DisplayImageOptions options;


    public RecomNovelAdapter(Context mContext) {
        inflater = LayoutInflater.from(mContext);
        // layh is the height from getScreenSize minus 120, so 1920 gives 1800. It is used later
        // as a pixel height.
        layh = ScreenUtils.getScreenSize(mContext)[1] - 50 - 70;
        // A placeholder cover shows while loading, results are cached in memory and on disk, and
        // each load waits 100 ms before starting.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.cover_default1)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .delayBeforeLoading(100)
                .build();


    }


    @Override
    public int getCount() {
        if (novelList != null && novelList.size() > 0)
            return novelList.size();
        else
            return 0;
    }

    @Override
    public Object getItem(int position) {
        return novelList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        View view = null;
        if (convertView == null) {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.recom_view_cover, null);
            holder.backlay = (RelativeLayout) view.findViewById(R.id.reco_view);
            // The height is applied only when a row is inflated, so recycled rows keep the height
            // they got then.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, layh);
            holder.backlay.setLayoutParams(params);
            holder.cover = (ImageView) view.findViewById(R.id.ivRecommendCover);
            holder.authName = (TextView) view.findViewById(R.id.tvRecommendShort);
            holder.info = (TextView) view.findViewById(R.id.tvinfo);
            holder.airticlName = (TextView) view.findViewById(R.id.tvNovelName);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }

        NovelModel item = novelList.get(position);


        // The anonymous listener needs an effectively final reference, and holder is reassigned
        // above, so the listener captures this copy instead.
        final ViewHolder finalHolder = holder;
        ImageLoader.getInstance().displayImage(item.cover, holder.cover, options,
                new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view,
                                                FailReason failReason) {

                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view,
                                                  Bitmap loadedImage) {
                        // Blurs with radius 50 and sets the result as the backlay background. Only
                        // onLoadingComplete does any work; the other callbacks are empty.
                        Bitmap blurBit = StackBlur.blurNatively(loadedImage, 50, false);
                        finalHolder.backlay.setBackgroundDrawable(new BitmapDrawable(blurBit));

                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {

                    }
                });

        // sortsMap is looked up with the novel's Sortid; string concatenation turns a missing
        // entry into the text null.
        holder.authName.setText("by" + item.author + "      " + item.wordCountStr + "\t|\t" + CommData.sortsMap.get(item.Sortid));
        holder.info.setText(item.info);
        holder.airticlName.setText("—— " + item.articlename);

        return view;
    }

    /**
     * Copies the elements of list into the adapter's own list. The caller must call
     * notifyDataSetChanged for the rows to refresh.
     */
    public void bindData(List<NovelModel> list) {
        this.novelList.clear();
        this.novelList.addAll(list);
    }

    private class ViewHolder {
        private RelativeLayout backlay;
        private ImageView cover;
        private TextView authName, info, airticlName;
    }
}
