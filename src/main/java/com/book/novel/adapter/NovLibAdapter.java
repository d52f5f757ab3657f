/*
 * Lists the books on the user's shelf with cover, name, reading progress and a date, and turns any
 * entry without an article id into an add-book tile. bindData copies the given books into the
 * adapter's list. getView reuses rows through a holder that caches the four views, and decides for
 * each row which of the two renderings to apply.
 */
package com.book.novel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.book.novel.R;
import com.book.novel.model.NovLibModel;
import com.book.novel.utils.DateUtils;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class NovLibAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private Context mContext;
    private List<NovLibModel> novliblist = new ArrayList<NovLibModel>();

    public NovLibAdapter(Context context) {
        mContext = context;
        inflater = LayoutInflater.from(mContext);
    }

    /**
     * Clears and refills the internal list, and the caller must notify the view afterwards. An
     * entry whose articleId is null is drawn as the add-book row.
     */
    public void bindData(List<NovLibModel> novellist) {
        this.novliblist.clear();
        this.novliblist.addAll(novellist);
    }

    @Override
    public int getCount() {
        if (novliblist != null) {
            return novliblist.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int i) {
        return novliblist.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewgroup) {
        ViewHolder holder = null;

        if (view == null) {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.view_novel_list_item, null);
            holder.name = (TextView) view.findViewById(R.id.tvNovelName);
            holder.updateChap = (TextView) view.findViewById(R.id.tvRecommendShort);
            holder.updateTime = (TextView) view.findViewById(R.id.tvTime);
            holder.nov_icon = (ImageView) view.findViewById(R.id.ivRecommendCover);
            view.setTag(holder);

        } else {
            holder = (ViewHolder) view.getTag();
        }

        NovLibModel item = (NovLibModel) novliblist.get(position);
        // A null articleId marks the add-book entry. Any other item is drawn as a real book, and
        // the method returns early.
        if (item.articleId != null) {
            Glide.with(mContext).load(item.cover).placeholder(R.drawable.cover_default).into(holder.nov_icon);

            holder.name.setText(item.articleName);
            // A set last-read chapter id means reading has started: the row shows the chapter name
            // after 读到： and the date followed by 阅读. Otherwise it shows 未读 and the date followed
            // by 添加. The date is DateUtils.parseDate applied to the string form of lastTime.
            if (item.lastReadChapterId != null) {
                holder.updateChap.setText("读到：" + item.lastReadChapter);
                holder.updateTime.setText("" + DateUtils.parseDate("" + item.lastTime) + "阅读");
            } else {
                holder.updateChap.setText("未读");
                holder.updateTime.setText("" + DateUtils.parseDate("" + item.lastTime) + "添加");
            }

            return view;

        }

        // 添加书籍
        holder.nov_icon.setImageResource(R.drawable.add_novel);
        holder.name.setText("添加书籍");
        // Both text fields are blanked because a recycled row may still hold another book's
        // progress and date.
        holder.updateChap.setText("");
        holder.updateTime.setText("");

        return view;
    }

    private class ViewHolder {
        private TextView name;
        private TextView updateChap;
        private TextView updateTime;
        private ImageView nov_icon;
    }
}
