/*
 * Shows saved books in a selection mode, with each row's check image mirroring a position-keyed
 * map. The constructor flag fixes one of two row layouts: a cover card with a read marker, or a
 * list row with a dated status line. bindData copies the books but keeps the caller's map itself.
 */
package com.ixverix.read.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixverix.read.R;
import com.ixverix.read.model.NovLibModel;
import com.ixverix.read.utils.DateUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *  更新列表adapter
 *
 */

public class LibUpdateAdapter extends BaseAdapter {

	private List<NovLibModel> novliblist = new ArrayList<>();
	private Context mContext;
	private LayoutInflater inflater;
	/**
	 * Keys are list positions. Every shown position needs an entry, because the Boolean is unboxed
	 * when the row binds.
	 */
	private Map<Integer, Boolean> isChecks = new HashMap<Integer, Boolean>();
	/**
	 * Fixed at construction, so recycled views always come from the same layout and the two holder
	 * shapes never mix.
	 */
	private Boolean isList;

	public LibUpdateAdapter(Context context,Boolean mIsList) {
		this.mContext = context;
		inflater = LayoutInflater.from(mContext);
		this.isList = mIsList;
	}

	@Override
	public int getCount() {
		if (novliblist != null) {
			return novliblist.size();
		}
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return novliblist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		if (isList) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.view_novel_card_item, null);
				holder.name = (TextView) convertView.findViewById(R.id.tvNovelName);
				// In the card layout, txtRead, the cover and the check image are bound to
				// different view ids than in the list layout.
				holder.txtRead = (TextView) convertView.findViewById(R.id.ivUnReadDot);
				holder.nov_icon = (ImageView) convertView.findViewById(R.id.card_imgBookIcon);
				holder.selectImg = (ImageView) convertView.findViewById(R.id.selectImg);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			NovLibModel module = novliblist.get(position);
			holder.selectImg.setVisibility(View.VISIBLE);

			Glide.with(mContext).load(module.cover).placeholder(R.drawable.cover_default1).into(holder.nov_icon);
			// For example, a map holding {0: true, 1: false} shows the selected image on the first
			// row only.
			if (isChecks.get(position)) {
				holder.selectImg.setImageResource(R.drawable.ic_select_true);
			} else {
				holder.selectImg.setImageResource(R.drawable.ic_select_false);
			}
			holder.name.setText(module.articleName);
			if (module.lastReadChapterId != null) {
				holder.txtRead.setText("已读");
			} else {
				holder.txtRead.setText("未读");
			}
		}else {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.view_novel_list_item, null);
				holder.name = (TextView) convertView.findViewById(R.id.tvNovelName);
				holder.txtRead = (TextView) convertView.findViewById(R.id.tvRecommendShort);
				holder.nov_icon = (ImageView) convertView.findViewById(R.id.ivRecommendCover);
				holder.selectImg = (ImageView) convertView.findViewById(R.id.ckSelect);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			NovLibModel module = novliblist.get(position);
			holder.selectImg.setVisibility(View.VISIBLE);

			Glide.with(mContext).load(module.cover).placeholder(R.drawable.cover_default1).into(holder.nov_icon);
			if (isChecks.get(position)) {
				holder.selectImg.setImageResource(R.drawable.ic_select_true);
			} else {
				holder.selectImg.setImageResource(R.drawable.ic_select_false);
			}
			holder.name.setText(module.articleName);
			holder.name.setText(module.articleName);
			if (module.lastReadChapterId != null) {
				// lastTime becomes a string by concatenation before DateUtils.parseDate formats
				// it. The suffix marks the time as either a reading time or the time the book was
				// added, depending on whether a last-read chapter exists.
				holder.txtRead.setText(DateUtils.parseDate("" + module.lastTime) + "阅读");
			} else {
				holder.txtRead.setText(DateUtils.parseDate("" + module.lastTime) + "添加");
			}
			TextView updateTime = (TextView) convertView.findViewById(R.id.tvTime);
			// The list layout's separate time field is unused in this mode, so it is hidden on
			// every bind.
			updateTime.setVisibility(View.GONE);
		}

		return convertView;
	}

	private class ViewHolder {
		private ImageView nov_icon;
		private TextView name;
		private TextView txtRead;
		private ImageView selectImg;
	}

	public void bindData(List<NovLibModel> list, Map<Integer, Boolean> isCheck) {
		novliblist.clear();
		// The map is kept by reference, so the caller's later edits show on the next refresh
		// without calling bindData again.
		this.isChecks = isCheck;
		novliblist.addAll(list);
	}

}
