package com.quavatra.base.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;

import java.io.ByteArrayOutputStream;

/**
 * Bitmap helpers of the WeChat share.
 */
public class Util {
    /** PNG bytes of the bitmap, which is recycled when asked. */
    public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        if (needRecycle) {
            bmp.recycle();
        }
        return out.toByteArray();
    }

    /** The bitmap scaled and centre-cropped to width x height. */
    public static Bitmap createImageThumbnail(Context context, Bitmap bitmap, int width, int height) {
        return ThumbnailUtils.extractThumbnail(bitmap, width, height);
    }
}
