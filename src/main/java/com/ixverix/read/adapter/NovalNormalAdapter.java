/*
 * Fills a novel list row with the name, summary, author, word count with category name, and cover,
 * plus an optional corner badge controlled by isEnd.
 */
package com.ixverix.read.adapter;

import android.content.Context;
import android.view.View;

import com.ixverix.read.R;
import com.ixverix.read.common.CommData;
import com.ixverix.read.model.NovelModel;
import com.yuyh.easyadapter.abslistview.EasyLVAdapter;
import com.yuyh.easyadapter.abslistview.EasyLVHolder;

import java.util.List;

public class NovalNormalAdapter extends EasyLVAdapter<NovelModel> {
    /**
     * Set through setisRecomm. False hides the corner badge on every row; true shows it depending
     * on each novel's fullflag.
     */
    private Boolean isEnd = false;

    public NovalNormalAdapter(Context ctx, List<NovelModel> data,
                              int... itemLayoutId) {
        super(ctx, data, itemLayoutId);
    }

    @Override
    public void convert(EasyLVHolder holder, int pos, NovelModel novelModel) {
        holder.setText(R.id.tvNovelName, novelModel.articlename)
                .setText(R.id.tv_info_arc, novelModel.info)
                .setText(R.id.tvauthor, novelModel.author + "  著")
                .setText(R.id.tv_nov_num, novelModel.wordCountStr + "\t|\t" + CommData.sortsMap.get(novelModel.Sortid))
                .setImageUrl(R.id.ivRecommendCover, novelModel.cover, R.drawable.cover_default1);

        if (isEnd) {
            holder.setVisible(R.id.img_is_end, View.VISIBLE);

            // With isEnd on, a fullflag of 0 makes the badge invisible but still laid out, and any
            // other value shows the jiaobiao drawable.
            if (novelModel.fullflag.equals("0")) {
                holder.setVisible(R.id.img_is_end, View.INVISIBLE);
            } else {
                holder.setImageResource(R.id.img_is_end, R.drawable.jiaobiao);
            }

        } else {
            // GONE rather than INVISIBLE, so the badge takes no space while isEnd is off.
            holder.setVisible(R.id.img_is_end, View.GONE);
        }


    }

    public void setisRecomm(Boolean isEnd) {
        this.isEnd = isEnd;
    }

}
