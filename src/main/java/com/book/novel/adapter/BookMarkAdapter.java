/*
 * Renders each bookmark as one text line in a list: a coloured prefix with its 1-based number and
 * title, followed by the bookmark's description. The base adapter inflates item_read_mark for each
 * row and calls convert with the row's position and item.
 */
package com.book.novel.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.book.novel.R;
import com.quavatra.base.manager.support.BookMark;
import com.yuyh.easyadapter.abslistview.EasyLVAdapter;
import com.yuyh.easyadapter.abslistview.EasyLVHolder;

import java.util.List;

public class BookMarkAdapter extends EasyLVAdapter<BookMark> {

    public BookMarkAdapter(Context context, List<BookMark> datas) {
        super(context, datas, R.layout.item_read_mark);
    }

    @Override
    public void convert(EasyLVHolder holder, int position, BookMark item) {

        TextView line = holder.getView(R.id.tvMarkItem);
        // position is zero-based, so the first bookmark reads "1. title: ". The span covers
        // exactly this prefix, and its end is exclusive, so the description appended after it
        // keeps the default colour.
        SpannableString num = new SpannableString(position + 1 + ". " + item.title + ": ");
        num.setSpan(new ForegroundColorSpan(ContextCompat.getColor(a, R.color.light_coffee)), 0, num.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        line.setText(num);

        if (item.desc != null) {
             // Full-width spaces, ordinary spaces and line breaks are stripped so the description
             // runs on compactly after the title. A null desc leaves only the coloured prefix.
             line.append(item.desc.replaceAll("　", "").replaceAll(" ", "").replaceAll("\n", ""));
        }
    }
}
