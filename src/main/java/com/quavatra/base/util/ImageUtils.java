package com.quavatra.base.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.quavatra.base.BaseApplication;
import com.quavatra.base.manager.support.FileUtils;

import java.io.File;
import java.io.IOException;

/**
 * Picture cache of the splash ads, files named by the hash of the picture name under
 * ALBUM_PATH/adimg/.
 */
public class ImageUtils {

    private static String adPath() {
        return CommonData.ALBUM_PATH + "adimg/";
    }

    /** The cached ad picture, or null when it is not downloaded yet or cannot be decoded. */
    public static Drawable creatAdDrawable(int fileNameHash) {
        File file = new File(adPath() + fileNameHash);
        if (!file.isFile()) {
            return null;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
        return bitmap == null ? null : new BitmapDrawable(BaseApplication.applicationContext.getResources(), bitmap);
    }

    /** Downloads url into the ad cache as fileName; blocking. Returns whether it was saved. */
    public static boolean downloadImg(String url, String fileName) {
        try {
            DownLoadUtils.save(url, new File(adPath() + fileName));
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
