/*
 * Fills a grid of novels with covers and names. Covers load through Universal Image Loader's
 * shared instance, using options built once in the constructor. bindData copies the list into the
 * adapter's own list; the caller refreshes the view afterwards.
 */
package com.ixverix.read.adapter;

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

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixverix.read.R;
import com.ixverix.read.model.NovelModel;

import java.util.ArrayList;
import java.util.List;

/**
 *  同类作品
 */

public class NovInfoGridAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private DisplayImageOptions options;
	private ImageLoader imageLoader;
	private LinearLayout.LayoutParams params;
	private List<NovelModel> jpNovList = new ArrayList<>();
	
	public NovInfoGridAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
		// The default cover shows while an image loads. Loaded images are cached in memory and on
		// disk, so repeated binds of the same URL can be served from cache.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.cover_default1).cacheInMemory(true).cacheOnDisk(true).build();
		imageLoader = ImageLoader.getInstance();
		params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER;
	}

	@Override
	public int getCount() {
		if (jpNovList != null && jpNovList.size() > 0) {
			return jpNovList.size();
		}
		return 0;
	}

	@Override
	public Object getItem(int position) {

		return jpNovList.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemViewTag tag;
		if (convertView == null) {

			convertView = mInflater.inflate(R.layout.card_info_item, null);
			// The tag holds the two child views so recycled cells skip findViewById. Its
			// constructor takes the image first and the text second.
			tag = new ItemViewTag((ImageView)convertView.findViewById(R.id.card_imgBookIcon), (TextView)convertView
					.findViewById(R.id.tvNovelName));
			convertView.setTag(tag);
		} else {
			tag = (ItemViewTag) convertView.getTag();

		}

		tag.mName.setText(jpNovList.get(position).articlename);
		imageLoader.displayImage(jpNovList.get(position).cover, tag.mIcon, options);
		// Long names end with an ellipsis and covers are cropped to fill the icon; both are set
		// again on every bind.
		tag.mName.setEllipsize(TextUtils.TruncateAt.END);
		tag.mIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
		return convertView;
	}
	
	/**
	 * Caches a cell's name and cover views between binds.
	 */
	class ItemViewTag {
		protected TextView mName;
		protected ImageView mIcon;

		public ItemViewTag(ImageView imageView, TextView textView) {
			mName = textView;
			mIcon = imageView;
		}
	}

	public void bindData(List<NovelModel> list) {
		jpNovList.clear();
		jpNovList.addAll(list);
	}

}
