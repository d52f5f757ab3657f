/*
 * Reader page view whose turn has no motion: it reports a turn length of zero and paints one whole
 * page per frame instead of blending two.
 */
package com.ixverix.read.view.readview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.ixverix.read.model.ChapterModel;

import java.util.List;

/**
 * Turns pages without animation: the page stays until the turn commits.
 */
public class NoAimWidget extends BaseReadView {

    public NoAimWidget(Context context, String bookId, String bookName, List<ChapterModel> chapters, OnReadStateChangeListener listener) {
        super(context, bookId, bookName, chapters, listener);
    }

    @Override
    protected int turnDuration() {
        return 0;
    }

    @Override
    protected void drawTurn(Canvas canvas, Bitmap from, Bitmap to, boolean forward, float progress) {
        // Any progress below 1 still paints the old page; only exactly 1 paints the new one, with
        // no offset or paint.
        canvas.drawBitmap(progress < 1 ? from : to, 0, 0, null);
    }
}
