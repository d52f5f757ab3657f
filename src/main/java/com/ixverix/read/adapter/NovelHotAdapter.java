/*
 * Binds ranked novel rows with the name, summary, author, cover and a rank label.
 */
package com.ixverix.read.adapter;

import android.content.Context;
import android.view.View;

import com.ixverix.read.R;
import com.ixverix.read.model.NovelModel;
import com.yuyh.easyadapter.abslistview.EasyLVAdapter;
import com.yuyh.easyadapter.abslistview.EasyLVHolder;

import java.util.List;

public class NovelHotAdapter extends EasyLVAdapter<NovelModel> {

    public NovelHotAdapter(Context ctx, List<NovelModel> data,
                           int... itemLayoutId) {
        super(ctx, data, itemLayoutId);
    }

    @Override
    public void convert(EasyLVHolder holder, int pos, NovelModel novelModel) {
        // The rank label is pos + 1, so the first row reads TOP1 followed by a space.
        holder.setText(R.id.tvNovelName, novelModel.articlename)
                .setText(R.id.tv_info_arc, novelModel.info)
                .setText(R.id.tvauthor, novelModel.author)
                .setText(R.id.hot_num, "TOP" + (pos + 1) + " ")
                .setImageUrl(R.id.ivRecommendCover, novelModel.cover, R.drawable.cover_default1);
        // Only positions 0 to 19 show the rank. From position 20 the label is INVISIBLE and still
        // keeps its space in the row.
        if (pos < 20) {
            holder.setVisible(R.id.hot_num, View.VISIBLE);
        } else {
            holder.setVisible(R.id.hot_num, View.INVISIBLE);
        }
    }
}
