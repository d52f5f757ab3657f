/*
 * Binds a shelf of saved novels to an AdapterView in one of two layouts, a card grid or a list,
 * chosen by islist. bindData copies the models into the adapter's own list and keeps the caller's
 * update map. getView then reads both for each position, recycling rows through a ViewHolder
 * stored as the view tag. Each row shows a cover, a name, a reading-progress label and an update
 * badge gated by the reNovelUpdate preference. A model whose articleId is null is drawn as an
 * add-book tile instead.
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
import com.quavatra.base.manager.SharedPreferencesUtil;
import com.ixverix.read.R;
import com.ixverix.read.model.NovLibModel;
import com.ixverix.read.utils.DateUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class NovLibCardAdapter extends BaseAdapter {

    /**
     * True selects the card layout and false the list layout; each branch of getView inflates its
     * own layout and fills a different set of ViewHolder fields.
     */
    private Boolean islist = true;
    private List<NovLibModel> novliblist = new ArrayList<>();
    private LayoutInflater inflater;
    private Context mContext;
    /**
     * Keyed by articleId, where a value of 1 shows the update badge for that book. It is held by
     * reference from bindData and may be null, in which case no badge is shown.
     */
    private Map<String, Integer> isUpdates;

    public NovLibCardAdapter(Context mContext, Boolean islist) {
        this.mContext = mContext;
        this.inflater = LayoutInflater.from(this.mContext);
        this.islist = islist;
    }


    @Override
    public int getCount() {
        if (novliblist != null)
            return novliblist.size();
        else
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        View view = null;
        if (islist) {
            if (convertView == null) {
                holder = new ViewHolder();
                view = inflater.inflate(R.layout.view_novel_card_item, null);
                holder.topicUp = (ImageView) view.findViewById(R.id.ivTopLabel);
                holder.name = (TextView) view.findViewById(R.id.tvNovelName);
                // In card mode the progress label lives in the ivUnReadDot view and updateTime is
                // never looked up, so this branch must not touch holder.updateTime.
                holder.updateChap = (TextView) view.findViewById(R.id.ivUnReadDot);
                holder.nov_icon = (ImageView) view.findViewById(R.id.card_imgBookIcon);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }

            NovLibModel item = novliblist.get(position);

            // A null articleId marks the add-book entry rather than a real book.
            if (item.articleId != null) {
                Glide.with(mContext)
                        .load(item.cover)
                        .placeholder(R.drawable.cover_default1)
                        .into(holder.nov_icon);
                holder.name.setText(item.articleName);
                if (item.lastReadChapterId != null) {
                    holder.updateChap.setMaxLines(1);
                    // The percentage is used only when lastupadtechap splits on '|' into exactly
                    // three parts, and the middle part is the chapter total. For example,
                    // bookMarks 45 with a total of 200 gives 45 * 100 / 200 = 22.5, shown as
                    // 22.50%.
                    if (item.lastupadtechap != null && item.lastupadtechap.split("\\|").length == 3) {

                        // A middle part that is not an integer makes Integer.parseInt throw
                        // NumberFormatException out of getView.
                        int maxchap = Integer.parseInt(item.lastupadtechap.split("\\|")[1]);
                        if ((maxchap > 0) && (maxchap > item.bookMarks)) {
                            float schap = ((float) (item.bookMarks) * 100) / maxchap;
                            String format = "#0.00";
                            DecimalFormat df = new DecimalFormat(format);
                            holder.updateChap.setText("读到" + df.format(schap) + "%");
                        } else if (maxchap <= item.bookMarks) {
                            holder.updateChap.setText("读到100%");
                        } else {
                            holder.updateChap.setText("读到" + item.bookMarks + "章");
                        }

                    } else {
                        holder.updateChap.setText("读到" + item.bookMarks + "章");
                    }
                } else {
                    holder.updateChap.setText("未读");
                }
                // The badge can be turned off through the reNovelUpdate preference, which counts
                // as on when it was never set.
                boolean isopen = SharedPreferencesUtil.getInstance().getBoolean("reNovelUpdate", true);
                if (isopen) {
                    int isup = 0;
                    // Checking containsKey first keeps a missing articleId at 0 instead of
                    // unboxing a null from get. A value of 0, or any value other than 1, hides the
                    // badge.
                    if (isUpdates != null && isUpdates.containsKey(item.articleId)) {
                        isup = isUpdates.get(item.articleId);
                    }
                    if (isUpdates != null && (isup == 1)) {
                        holder.topicUp.setVisibility(View.VISIBLE);
                    } else {
                        holder.topicUp.setVisibility(View.GONE);

                    }
                } else {
                    holder.topicUp.setVisibility(View.GONE);
                }

            } else {
                // Starting a new Glide request on this ImageView replaces any cover request left
                // from the book the recycled view showed before; the add icon is then set
                // directly.
                Glide.with(mContext)
                        .load("")
                        .placeholder(R.drawable.cover_default1)
                        .into(holder.nov_icon);
                holder.nov_icon.setImageResource(R.drawable.add_novel);
                holder.name.setText("添加书籍");
                holder.updateChap.setText("");
                holder.topicUp.setVisibility(View.GONE);
            }
        } else {
            if (convertView == null) {
                holder = new ViewHolder();
                view = inflater.inflate(R.layout.view_novel_list_item, null);
                holder.topicUp = (ImageView) view.findViewById(R.id.ivTopLabel);
                holder.name = (TextView) view.findViewById(R.id.tvNovelName);
                holder.updateChap = (TextView) view.findViewById(R.id.tvRecommendShort);
                // Only the list layout has a time view, so updateTime is filled only in this
                // branch.
                holder.updateTime = (TextView) view.findViewById(R.id.tvTime);
                holder.nov_icon = (ImageView) view.findViewById(R.id.ivRecommendCover);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }

            NovLibModel item = novliblist.get(position);

            if (item.articleId != null) {
                Glide.with(mContext)
                        .load(item.cover)
                        .placeholder(R.drawable.cover_default1)
                        .into(holder.nov_icon);
                holder.name.setText(item.articleName);
                if (item.lastReadChapterId != null) {
                    if (item.lastupadtechap != null && item.lastupadtechap.split("\\|").length == 3) {
                        int maxchap = Integer.parseInt(item.lastupadtechap.split("\\|")[1]);
                        if ((maxchap > 0) && (maxchap > item.bookMarks)) {
                            float schap = ((float) (item.bookMarks) * 100) / maxchap;
                            String format = "#0.00";
                            DecimalFormat df = new DecimalFormat(format);
                            holder.updateChap.setText("读到" + df.format(schap) + "%");
                        } else if (maxchap <= item.bookMarks) {
                            holder.updateChap.setText("读到100%");
                        }

                    }
                    // The date line is built from lastTime and ends in one suffix for opened books
                    // and a different suffix for unopened ones.
                    holder.updateTime.setText(DateUtils.parseDate("" + item.lastTime) + "阅读");
                } else {
                    holder.updateChap.setText("未读");
                    holder.updateTime.setText(DateUtils.parseDate("" + item.lastTime) + "添加");
                }
                boolean isopen = SharedPreferencesUtil.getInstance().getBoolean("reNovelUpdate", true);
                if (isopen) {
                    int isup = 0;
                    if (isUpdates != null && isUpdates.containsKey(item.articleId)) {
                        isup = isUpdates.get(item.articleId);
                    }
                    if (isUpdates != null && (isup == 1)) {
                        holder.topicUp.setVisibility(View.VISIBLE);
                    } else {
                        holder.topicUp.setVisibility(View.GONE);

                    }
                } else {
                    holder.topicUp.setVisibility(View.GONE);
                }

            } else {
                holder.nov_icon.setImageResource(R.drawable.add_novel);
                holder.name.setText("添加书籍");
                holder.updateChap.setText("");
                holder.updateTime.setText("");
                holder.topicUp.setVisibility(View.GONE);
            }
        }
        return view;
    }

    public void setIslist(Boolean islist) {
        this.islist = islist;
    }

    /**
     * Replaces the rows with a copy of list's elements and keeps isUpdate by reference. It does
     * not call notifyDataSetChanged, so the caller must do that for the view to redraw.
     */
    public void bindData(List<NovLibModel> list, Map<String, Integer> isUpdate) {
        this.novliblist.clear();
        this.novliblist.addAll(list);
        isUpdates = isUpdate;
    }

    private class ViewHolder {
        private TextView name, updateChap;
        private TextView updateTime;
        private ImageView nov_icon;
        private ImageView topicUp;

    }
}
