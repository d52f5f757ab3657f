/*
 * Binds search result rows with the name, keywords, author and cover, with a placeholder cover.
 */
package com.ixverix.read.adapter;

import android.content.Context;

import com.ixverix.read.R;
import com.ixverix.read.model.NovelModel;
import com.yuyh.easyadapter.abslistview.EasyLVAdapter;
import com.yuyh.easyadapter.abslistview.EasyLVHolder;

import java.util.List;

public class SearchNovAdapter extends EasyLVAdapter<NovelModel> {

    public SearchNovAdapter(Context ctx, List<NovelModel> data,
                            int... itemLayoutId) {
        super(ctx, data, itemLayoutId);
    }

    @Override
    public void convert(EasyLVHolder holder, int pos, NovelModel novelModel) {
        // Keywords go into the tvRecommendShort view and the author into tvTime, so the item
        // layout must contain those ids.
        holder.setText(R.id.tvNovelName, novelModel.articlename)
                .setText(R.id.tvRecommendShort, novelModel.keywords)
                .setText(R.id.tvTime, novelModel.author)
                .setImageUrl(R.id.ivRecommendCover,novelModel.cover,R.drawable.cover_default1);
    }

}
