package com.quavatra.base.forum.clickimagespan;

import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;
import android.view.View;

/**
 * An inline picture of a text that reports its index among the text's pictures when tapped.
 */
public class ClickableImageSpan extends ImageSpan {

    public interface OnClickListener {
        void onClick(int position);
    }

    private final int position;
    private final OnClickListener listener;

    public ClickableImageSpan(Drawable drawable, int position, OnClickListener listener) {
        super(drawable);
        this.position = position;
        this.listener = listener;
    }

    public void onClick(View widget) {
        if (listener != null) {
            listener.onClick(position);
        }
    }
}
