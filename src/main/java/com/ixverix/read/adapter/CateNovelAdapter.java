/*
 * Shows plain strings in the chapter-row layout with the VIP icon hidden. The caller supplies the
 * list through bindData and refreshes the view itself, since nothing here notifies observers.
 */
package com.ixverix.read.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixverix.read.R;

import java.util.ArrayList;
import java.util.List;

public class CateNovelAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private Context mContext;
	private List<String> cateNovList = new ArrayList<>();

	public CateNovelAdapter(Context context) {
		this.mContext = context;
		inflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		// A null list, which bindData accepts, counts as empty.
		if (cateNovList != null && cateNovList.size() > 0) {
			return cateNovList.size();
		}
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return cateNovList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.view_chap_list_item, null);
			holder.mTextView = (TextView) convertView.findViewById(R.id.list_chapter);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Hidden on every bind because this row layout is shared with chapter rows.
		convertView.findViewById(R.id.img_isVip).setVisibility(View.GONE);

		holder.mTextView.setText(cateNovList.get(position));
		// Size is in scaled pixels.
		holder.mTextView.setTextSize(24);

		return convertView;
	}

	public void bindData(List<String> list) {
		// Stores the caller's list itself, not a copy, so the caller's later edits appear on the
		// next refresh.
		cateNovList = list;
	}

	private class ViewHolder {
		TextView mTextView;
	}
}
