/*
 * Binds each novel to a grid cell showing its name and its cover loaded from a URL, with
 * cover_default1 as the placeholder. The int arguments pass unchanged to the base adapter.
 */
package com.ixverix.read.adapter;

import android.content.Context;

import com.ixverix.read.R;
import com.ixverix.read.model.NovelModel;
import com.yuyh.easyadapter.abslistview.EasyLVAdapter;
import com.yuyh.easyadapter.abslistview.EasyLVHolder;

import java.util.List;

public class MyGridAdapter extends EasyLVAdapter<NovelModel> {

    public MyGridAdapter(Context context, List<NovelModel> list, int... types) {
        super(context, list, types);
    }

    @Override
    public void convert(EasyLVHolder holder, int position, NovelModel item) {
        holder.setText(R.id.tvNovelName, item.articlename)
                .setImageUrl(R.id.card_imgBookIcon, item.cover, R.drawable.cover_default1);
    }
}
