/*
 * Draws a page turn where one page lies flat underneath and the other slides horizontally over it,
 * with a short gradient marking the sliding page's right edge.
 */
package com.ixverix.read.view.readview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;

import com.ixverix.read.model.ChapterModel;

import java.util.List;

/**
 * Overlap turn: the upper page slides off to the left (forward) or back in from the left, with a
 * shadow along its edge.
 */
public class OverlappedWidget extends BaseReadView {

    /**
     * Fades from translucent black to transparent, left to right, so the shadow falls onto the
     * lower page just past the moving edge.
     */
    private final GradientDrawable shadow = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{0x55000000, 0x00000000});

    public OverlappedWidget(Context context, String bookId, String bookName, List<ChapterModel> chapters, OnReadStateChangeListener listener) {
        super(context, bookId, bookName, chapters, listener);
    }

    @Override
    protected void drawTurn(Canvas canvas, Bitmap from, Bitmap to, boolean forward, float progress) {
        Bitmap top = forward ? from : to;
        // Offset of the upper page grows with progress when turning forward and shrinks when
        // turning back; e.g. width 1000 at progress 0.3 gives 300 forward and 700 backward.
        float shift = (forward ? progress : 1 - progress) * from.getWidth();
        canvas.drawBitmap(forward ? to : from, 0, 0, null);
        canvas.drawBitmap(top, -shift, 0, null);
        int edge = (int) (from.getWidth() - shift);
        // Shadow width is 1/25 of the page, 40 px on a 1000 px page; edge is where the upper
        // page's right border now lies.
        shadow.setBounds(edge, 0, edge + from.getWidth() / 25, from.getHeight());
        shadow.draw(canvas);
    }
}
