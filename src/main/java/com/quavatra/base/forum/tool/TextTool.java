package com.quavatra.base.forum.tool;

import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.widget.TextView;

import com.quavatra.Tool.WriteDiaryPicHelper;
import com.quavatra.base.forum.clickimagespan.ClickableImageSpan;
import com.quavatra.base.forum.network.DataParser;
import com.quavatra.base.listener.OnDownloadListener;
import com.quavatra.base.util.DisplayUtil;
import com.quavatra.base.util.DownLoadUtils;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns forum text with {@code <img src="..."/>} tags into text with tappable pictures.
 */
public class TextTool {
    /** Folder the picture viewer's "save" writes to (ends with a separator). */
    public static String SAVE_PIC_PATH = Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_PICTURES).getPath() + "/forum/";
    private static final Pattern IMG_TAG = Pattern.compile("<img src=\"[^\"]*\"/>");
    private static final String PLACEHOLDER = "[图片]";

    /**
     * Each picture tag becomes a ClickableImageSpan numbered from 0, no wider than the text area.
     * A remote picture not yet in the download folder shows as "[图片]" and is downloaded;
     * onDownload hears when it is there.
     */
    public static CharSequence getSpannableString(TextView tv, String content,
            ClickableImageSpan.OnClickListener onImage, OnDownloadListener onDownload) {
        SpannableStringBuilder text = new SpannableStringBuilder();
        if (content == null) {
            return new SpannableString(text);
        }
        int maxWidth = tv.getResources().getDisplayMetrics().widthPixels - DisplayUtil.dip2px(80);
        int index = 0;
        int last = 0;
        Matcher m = IMG_TAG.matcher(content);
        while (m.find()) {
            text.append(content, last, m.start());
            last = m.end();
            Drawable drawable = null;
            // pickPicList gives file:// for local and already downloaded pictures, else the URL.
            List<String> src = DataParser.pickPicList(m.group());
            if (!src.isEmpty() && src.get(0).startsWith("file://")) {
                ImageSpan fit = WriteDiaryPicHelper.getFitScreenSpanFromFile(tv.getContext(),
                        src.get(0).substring("file://".length()));
                drawable = fit == null ? null : fit.getDrawable();
            } else if (!src.isEmpty() && src.get(0).startsWith("http")) {
                DownLoadUtils.downloadPic(src.get(0), onDownload);
            }
            if (drawable == null) {
                text.append(PLACEHOLDER);
                continue;
            }
            int w = drawable.getBounds().width();
            if (w > maxWidth) {
                drawable.setBounds(0, 0, maxWidth, drawable.getBounds().height() * maxWidth / w);
            }
            int start = text.length();
            text.append(m.group());
            text.setSpan(new ClickableImageSpan(drawable, index++, onImage), start, text.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        text.append(content, last, content.length());
        return new SpannableString(text);
    }
}
