/*
 * Shows top-level categories as tiles, each with a name from CommData.sortsMap and an icon
 * resolved by name at run time. Tapping a tile opens NovelCategoryDetailActivity with that tile's
 * SortModel. bindData copies the list into the adapter's own list, and the caller refreshes the
 * view afterwards.
 */
package com.ixverix.read.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavatra.base.listener.NoDoubleViewClickListener;
import com.ixverix.read.R;
import com.ixverix.read.activity.NovelCategoryDetailActivity;
import com.ixverix.read.common.CommData;
import com.ixverix.read.model.SortModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 *   全部分类一级adapter
 */
public class CategoryNewAdapter extends BaseAdapter {

	private Context mcontext;
	private LayoutInflater inflater;
	private List<SortModel> sortList = new ArrayList<>();

	public CategoryNewAdapter(Context context) {
		mcontext = context;
		inflater = LayoutInflater.from(mcontext);
	}

	@Override
	public int getCount() {
		if (sortList != null && sortList.size() > 0) {
			return sortList.size();
		}
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return sortList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.cate_item, null);// 根据Layout文件生成一个View对象
			holder.lay = (LinearLayout) convertView.findViewById(R.id.cate_item_lay);
			holder.sortImg = (ImageView) convertView.findViewById(R.id.img_cate_item);
			holder.sortTextView = (TextView) convertView.findViewById(R.id.txt_cate_img);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		String sortId = sortList.get(position).sortId;
		// sortId must be a decimal string or parseInt throws. Any id above 16 falls back to 16, so
		// "23" shows the name and icon of "16".
		if (Integer.parseInt(sortId) > 16) {// 其他分类id
			sortId = "16";
		}
		holder.sortTextView.setText(CommData.sortsMap.get(sortId));
		String drawableName = "cb_category_" + sortId;
		// Looks up a drawable such as cb_category_5 by name; getIdentifier returns 0 when none
		// exists.
		int resID = mcontext.getResources().getIdentifier(drawableName, "drawable", mcontext.getPackageName());
		if (resID == 0) {
			// Without a matching icon the row is returned as is, with no image or click handler
			// set on this bind.
			return convertView;
		}
		holder.sortImg.setBackgroundResource(resID);
		// A new listener is attached on every bind so a recycled row opens the category at its
		// current position.
		holder.lay.setOnClickListener(new NoDoubleViewClickListener() {

			@Override
			public void onNoDoubleClick(View v) {
				Intent intent = new Intent(mcontext, NovelCategoryDetailActivity.class);
				// The cast requires SortModel to be Serializable; the model travels under the key
				// "sort".
				intent.putExtra("sort", (Serializable)sortList.get(position));
				mcontext.startActivity(intent);
			}
		});

		return convertView;
	}

	private class ViewHolder {
		private LinearLayout lay;
		private ImageView sortImg;
		private TextView sortTextView;
	}

	public void bindData(List<SortModel> list) {
		sortList.clear();
		sortList.addAll(list);
	}

}
