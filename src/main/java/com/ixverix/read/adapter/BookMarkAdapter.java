/*
 * Renders each bookmark as a single text row: a numbered, coloured title prefix followed by its
 * description with whitespace removed.
 */
package com.ixverix.read.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.quavatra.base.manager.support.BookMark;
import com.ixverix.read.R;
import com.yuyh.easyadapter.abslistview.EasyLVAdapter;
import com.yuyh.easyadapter.abslistview.EasyLVHolder;

import java.util.List;

/**
 * 书签adapter
 *
 */

public class BookMarkAdapter extends EasyLVAdapter<BookMark> {


    public BookMarkAdapter(Context context, List<BookMark> list) {
        super(context, list, R.layout.item_read_mark);
    }

    @Override
    public void convert(EasyLVHolder holder, int position, BookMark item) {
        TextView tvMark = (TextView) holder.getView(R.id.tvMarkItem);
        // Numbering is 1-based, so position 0 gives "1. title: ".
        SpannableString spannableString = new SpannableString((position + 1) + ". " + item.title + ": ");
        // The span covers only this prefix. Text appended later stays in the default colour
        // because the span is exclusive at its end.
        spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.light_coffee)),
                0, spannableString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        tvMark.setText(spannableString);

        // With a null description only the prefix shows; otherwise full-width spaces, spaces and
        // newlines are stripped.
        if (item.desc != null)
        tvMark.append(item.desc.replaceAll("　","").replaceAll(" ","").replaceAll("\n",""));
    }


}
