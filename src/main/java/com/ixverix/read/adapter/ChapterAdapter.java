/*
 * Lists a book's chapters as one-line rows with an optional VIP icon. The constructor decides
 * once, from the stored "check_info" preference, whether icons can appear at all. For each row,
 * the icon then depends on the chapter's sale price. bindData copies the chapters into the
 * adapter's own list.
 */
package com.ixverix.read.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavatra.base.manager.SharedPreferencesUtil;
import com.ixverix.read.R;
import com.ixverix.read.model.ChapterModel;

import java.util.ArrayList;
import java.util.List;

public class ChapterAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater inflater;
	private List<ChapterModel> allList = new ArrayList<>();
	//用于判断是否显示vip图标
	private int showVipFlag = -1;

	public ChapterAdapter(Context context) {
		this.mContext = context;
		inflater = LayoutInflater.from(mContext);
		// Read only at construction, so a later change to the preference takes effect only in a
		// new adapter.
		if (TextUtils.isEmpty(SharedPreferencesUtil.getInstance().getString("check_info"))) {
			showVipFlag = -1;
		}else {
			showVipFlag = 1;
		}
	}

	@Override
	public int getCount() {
		if (allList != null && allList.size() > 0) {
			return allList.size();
		}
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return allList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		View view = convertView;
		if (view == null) {
			holder = new ViewHolder();
			view = inflater.inflate(R.layout.view_chap_list_item, null);
			holder.mTextView = (TextView) view.findViewById(R.id.list_chapter);
			holder.misVip = (ImageView) view.findViewById(R.id.img_isVip);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		ChapterModel model = allList.get(position);
		holder.mTextView.setMaxLines(1);
		holder.mTextView.setText(model.chapterName);

		//判断vip图标是否显示
		if (showVipFlag == -1) {
			// INVISIBLE rather than GONE keeps the icon's space in the row.
			holder.misVip.setVisibility(View.INVISIBLE);
		}else {
			//免费章节不显示vip图标
			if ("0".equals(model.saleprice)) {
				// Only the exact string "0" counts as free; a null or any other price, such as
				// "0.00", still shows the icon.
				holder.misVip.setVisibility(View.INVISIBLE);
			}else {
				holder.misVip.setVisibility(View.VISIBLE);
			}
		}

		return view;
	}

	private class ViewHolder {
		TextView mTextView;
		ImageView misVip;
	}

	public void bindData(List<ChapterModel> list) {
		allList.clear();
		allList.addAll(list);
	}

}
