/*
 * Shows saved books as list rows. A real book displays its cover, name, last chapter read and a
 * dated status; an entry with no articleId is drawn as an add-book tile. bindData copies the
 * entries into the adapter's own list, and the caller refreshes the view.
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
import java.util.List;

public class NovLibAdapter extends BaseAdapter {

	private List<NovLibModel> novliblist = new ArrayList<>();
	private Context mContext;
	private LayoutInflater inflater;

	public NovLibAdapter(Context context) {
		this.mContext = context;
		inflater = LayoutInflater.from(mContext);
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
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.view_novel_list_item, null);
			holder.name = (TextView) convertView.findViewById(R.id.tvNovelName);
			holder.updateChap = (TextView) convertView.findViewById(R.id.tvRecommendShort);
			holder.updateTime = (TextView) convertView.findViewById(R.id.tvTime);
			holder.nov_icon = (ImageView) convertView.findViewById(R.id.ivRecommendCover);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		NovLibModel module = novliblist.get(position);
		// A null articleId marks the add entry, so that entry can sit at any position in the list
		// the caller supplies.
		if (module.articleId != null) {
			Glide.with(mContext).load(module.cover).placeholder(R.drawable.cover_default1).into(holder.nov_icon);
			holder.name.setText(module.articleName);
			// Read books show "读到：" with the last chapter name and a reading date; unread ones
			// show the date they were added. The time is concatenated to a string before
			// DateUtils.parseDate formats it.
			if (module.lastReadChapterId != null) {
				holder.updateChap.setText("读到：" + module.lastReadChapter);
				holder.updateTime.setText(DateUtils.parseDate(module.lastTime + "") + "阅读");
			} else {
				holder.updateChap.setText("未读");
				holder.updateTime.setText(DateUtils.parseDate(module.lastTime + "") + "添加");
			}
		} else {
			holder.nov_icon.setImageResource(R.drawable.add_novel);
			holder.name.setText("添加书籍");
			// The texts are cleared because a recycled row may still hold another book's chapter
			// and date.
			holder.updateChap.setText("");
			holder.updateTime.setText("");
		}
		return convertView;
	}

	private class ViewHolder {
		private ImageView nov_icon;
		private TextView name;
		private TextView updateChap;
		private TextView updateTime;
	}

	public void bindData(List<NovLibModel> list) {
		novliblist.clear();
		novliblist.addAll(list);
	}

}
