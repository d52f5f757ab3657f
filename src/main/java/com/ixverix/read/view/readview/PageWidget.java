package com.ixverix.read.view.readview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;

import com.ixverix.read.model.ChapterModel;

import java.util.List;

/**
 * Page-curl turn as a vertical fold: the upper page's right part folds over to the left, showing
 * its back (mirrored, faded) while the page beneath shows past the fold line.
 */
public class PageWidget extends BaseReadView {

    private final Matrix matrix = new Matrix();
    private final Paint backPaint = new Paint();
    private final GradientDrawable shadow = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{0x66000000, 0x00000000});

    public PageWidget(Context context, String bookId, String bookName, List<ChapterModel> chapters, OnReadStateChangeListener listener) {
        super(context, bookId, bookName, chapters, listener);
        backPaint.setAlpha(60);
    }

    @Override
    protected void drawTurn(Canvas canvas, Bitmap from, Bitmap to, boolean forward, float progress) {
        // A backward turn is the forward turn of the previous page, played in reverse.
        Bitmap top = forward ? from : to;
        float q = forward ? progress : 1 - progress;
        int w = from.getWidth(), h = from.getHeight();
        float fold = w * (1 - q);
        canvas.drawBitmap(forward ? to : from, 0, 0, null);
        canvas.save();
        canvas.clipRect(0, 0, fold, h);
        canvas.drawBitmap(top, 0, 0, null);
        canvas.restore();
        // The flap: the part right of the fold, mirrored about it.
        canvas.save();
        canvas.clipRect(Math.max(0, 2 * fold - w), 0, fold, h);
        canvas.drawColor(bgColor);
        matrix.setScale(-1, 1);
        matrix.postTranslate(2 * fold, 0);
        canvas.drawBitmap(top, matrix, backPaint);
        canvas.restore();
        shadow.setBounds((int) fold, 0, (int) fold + w / 20, h);
        shadow.draw(canvas);
    }
}
