/*
 * Feeds a grid of novels, each cell a cover image with the novel's name. bindData copies the given
 * novels into an internal list. getView inflates card_info_item once per cell and caches its two
 * views in an ItemViewTag. On each bind it sets the name and asks the shared Universal Image
 * Loader instance to load the cover with the options built in the constructor.
 */
package com.book.novel.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.book.novel.R;
import com.book.novel.model.NovelModel;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class NovInfoGridAdapter extends BaseAdapter {
    private List<NovelModel> jpNovList = new ArrayList<NovelModel>();
    private LayoutInflater mInflater = null;

    private DisplayImageOptions options = null;
    private ImageLoader imageLoader = null;
    private LinearLayout.LayoutParams params = null;

    /**
     * The display options are built once and reused for every cell. The default cover shows while
     * an image loads, and loaded covers are cached in memory and on disk, so a cover already
     * fetched can be served from cache.
     */
    public NovInfoGridAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
        //设置图片
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.cover_default)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();

        imageLoader = ImageLoader.getInstance();
        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
    }

    /**
     * Copies the caller's list rather than keeping it. Null makes addAll throw, and an empty list
     * gives a count of 0.
     */
    public void bindData(List<NovelModel> jpNovList) {
        this.jpNovList.clear();
        this.jpNovList.addAll(jpNovList);
    }

    @Override
    public int getCount() {
        if (jpNovList != null && jpNovList.size() > 0) {
            return jpNovList.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int i) {
        return jpNovList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewgroup) {
        // A ViewHolder keeps references to children views to avoid unneccessary calls
        // to findViewById() on each row.
        ItemViewTag viewTag = null;

        if (view == null) {
            view = mInflater.inflate(R.layout.card_info_item, null);

            // construct an item tag
            ImageView coverImage = (ImageView) view.findViewById(R.id.card_imgBookIcon);
            TextView nameText = (TextView) view.findViewById(R.id.tvNovelName);
            viewTag = new ItemViewTag(coverImage, nameText);
            view.setTag(viewTag);
        } else {
            viewTag = (ItemViewTag) view.getTag();
        }

        // The name and cover are set on every bind because a recycled cell still shows the
        // previous novel's values.
        viewTag.nameText.setText(jpNovList.get(position).articlename);

        // displayImage takes the cover URL, the target view and the shared options. The image
        // loads asynchronously, so the placeholder may show first.
        imageLoader.displayImage(jpNovList.get(position).cover, viewTag.coverImage, options);

        // Long names are cut with an ellipsis at the end. Covers are cropped to fill their view
        // while keeping their aspect ratio.
        viewTag.nameText.setEllipsize(TextUtils.TruncateAt.END);
        viewTag.coverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);

        return view;
    }

    /**
     * This holder is stored in the cell's tag so that findViewById runs only when the cell is
     * first inflated.
     */
    class ItemViewTag {
        protected ImageView coverImage;
        protected TextView nameText;

        public ItemViewTag(ImageView coverImage, TextView nameText) {
            this.nameText = nameText;
            this.coverImage = coverImage;
        }

    }
}
