/*
 * Builds Universal Image Loader options that show images clipped to a circle, and tints drawables
 * with a colour picked from a position. getRoundOptions plugs in the nested Displayer, whose
 * display wraps each loaded bitmap in a CircleDrawable. That drawable maps the bitmap onto its
 * bounds through a shader matrix, recomputed whenever the bounds change, and then draws it as an
 * oval. setDrawableColor picks one of nine colours and passes it to tintDrawable.
 */
package com.quavatra.Tool;

import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.DrawableCompat;

import com.quavatra.forum.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

public class ImageOption {

    /**
     * 返回  圆形图片显示效果
     */
    public static DisplayImageOptions getRoundOptions() {
        // The default user icon stands in while loading, for an empty URI and on failure.
        // ARGB_4444 uses two bytes per pixel instead of the four of ARGB_8888. Displayer(0) passes
        // a zero corner radius, which becomes the bitmap inset.
        DisplayImageOptions options = new DisplayImageOptions.Builder().showStubImage(R.drawable.default_user_icon)
                .showImageForEmptyUri(R.drawable.default_user_icon).showImageOnFail(R.drawable.default_user_icon) // 设置图片加载或解码过程中发生错误显示的图片
                .cacheInMemory(true).cacheOnDisc(true).bitmapConfig(Bitmap.Config.ARGB_4444).displayer(new Displayer(0)).cacheOnDisk(true).build();
        return options;
    }


    public static class Displayer extends RoundedBitmapDisplayer {

        public Displayer(int roundPixels) {
            super(roundPixels);
        }

        @Override
        public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
            imageAware.setImageDrawable(new CircleDrawable(bitmap, cornerRadius));
        }

        public class CircleDrawable extends Drawable {

            private final RectF mRect = new RectF();
            private final RectF mBitmapRect;
            /**
             * This field is always 0, and it is the value onBoundsChange uses. The constructor
             * parameter of the same name shadows it and only insets the source bitmap rectangle.
             */
            private final int margin = 0;
            private final Paint paint;
            private final BitmapShader bitmapShader;

            public CircleDrawable(Bitmap bitmap, int margin) {
                bitmapShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                // The source rectangle is inset on every side by the constructor argument; for
                // example, a 100x80 bitmap with margin 5 gives (5,5)-(95,75).
                mBitmapRect = new RectF(margin, margin, bitmap.getWidth() - margin, bitmap.getHeight() - margin);

                paint = new Paint();
                paint.setAntiAlias(true);
                paint.setShader(bitmapShader);
            }

            @Override
            public void draw(Canvas canvas) {
                // Radii of half the width and height draw an ellipse inscribed in the bounds, so
                // 96x96 bounds give radii of 48 and a circle. mRect stays empty until
                // onBoundsChange sizes it.
                canvas.drawRoundRect(mRect, mRect.width() / 2.0f, mRect.height() / 2.0f, paint);
            }

            @Override
            public int getOpacity() {
                // The drawable is translucent because the area outside the oval is left
                // transparent.
                return PixelFormat.TRANSLUCENT;
            }

            @Override
            public void setAlpha(int alpha) {
                paint.setAlpha(alpha);
            }

            @Override
            public void setColorFilter(ColorFilter cf) {
                paint.setColorFilter(cf);
            }

            @Override
            protected void onBoundsChange(Rect bounds) {
                super.onBoundsChange(bounds);
                mRect.set(margin, margin, bounds.width() - margin, bounds.height() - margin);

                Matrix shaderMatrix = new Matrix();
                // FILL scales each axis independently, so a non-square bitmap is stretched rather
                // than cropped to fill the oval.
                shaderMatrix.setRectToRect(mBitmapRect, mRect, Matrix.ScaleToFit.FILL);
                bitmapShader.setLocalMatrix(shaderMatrix);
            }
        }
    }





    public static Drawable setDrawableColor(Drawable drawable, int position) {
        ColorStateList colorStateList;
        // The index cycles through nine colours. Position 10 gives 1, while remainder 8 and any
        // negative remainder, such as position -1, fall to the default.
        switch (position % 9) {
            case 0:
                colorStateList = ColorStateList.valueOf(0xffffd178);
                break;
            case 1:
                colorStateList = ColorStateList.valueOf(0xff90c7f2);
                break;
            case 2:
                colorStateList = ColorStateList.valueOf(0xfff8aa8f);
                break;
            case 3:
                colorStateList = ColorStateList.valueOf(0xffa3d989);
                break;
            case 4:
                colorStateList = ColorStateList.valueOf(0xff8ad5b1);
                break;
            case 5:
                colorStateList = ColorStateList.valueOf(0xffe49fce);
                break;
            case 6:
                colorStateList = ColorStateList.valueOf(0xffffa6c0);
                break;
            case 7:
                colorStateList = ColorStateList.valueOf(0xffa8b6ea);
                break;
            default:
                colorStateList = ColorStateList.valueOf(0xffc2e68f);
        }

        return tintDrawable(drawable, colorStateList);
    }

    public static Drawable tintDrawable(Drawable drawable, ColorStateList colorStateList) {
        // Wrapping lets DrawableCompat apply the tint on older platform versions; callers must use
        // the returned drawable, not the one passed in.
        final Drawable wrappedDrawable = DrawableCompat.wrap(drawable);
        DrawableCompat.setTintList(wrappedDrawable, colorStateList);
        return wrappedDrawable;
    }

}
