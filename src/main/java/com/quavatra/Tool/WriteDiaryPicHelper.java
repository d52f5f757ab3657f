package com.quavatra.Tool;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.widget.TextView;

import com.quavatra.base.BaseApplication;
import com.quavatra.base.listener.OnDownloadListener;
import com.quavatra.base.manager.support.FileUtils;
import com.quavatra.base.util.CommonData;
import com.quavatra.base.util.DisplayUtil;
import com.quavatra.base.util.DownLoadUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Pictures of posts and of the avatar: pick (camera or gallery), crop, save, and show the
 * {@code <img src="..."/>} tags of a text. Results reach the activity's onActivityResult with
 * request 0 (gallery, Uri in the data), 1 (camera, into imageUri) and 2 (crop, into outputUri).
 */
public class WriteDiaryPicHelper {
    /** Folder of picked, cropped and saved pictures (ends with a separator). */
    public static String PIC_PATH = FileUtils.createRootPath(BaseApplication.applicationContext) + "/pic/";
    public static Uri imageUri;
    public static Uri outputUri;
    private static final Pattern IMG_TAG = Pattern.compile("<img src=\"(.*?)\"/>");

    public static void openPic(final Activity activity) {
        new AlertDialog.Builder(activity).setItems(new String[]{"拍照", "从相册选择"}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    File photo = new File(PIC_PATH, "camera.jpg");
                    photo.getParentFile().mkdirs();
                    imageUri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                            ? FileProvider.getUriForFile(activity, CommonData.PACKAGENAME + ".fileprovider", photo)
                            : Uri.fromFile(photo);
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, imageUri)
                            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    activity.startActivityForResult(intent, 1);
                } else {
                    activity.startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 0);
                }
            }
        }).show();
    }

    /** Opens the system crop screen on uri; the result is written to outputUri (request 2). */
    public static void startPhotoZoom(Activity activity, Uri uri) {
        new File(PIC_PATH).mkdirs();
        outputUri = Uri.fromFile(new File(PIC_PATH + "outTemp.jpg"));
        Intent intent = new Intent("com.android.camera.action.CROP").setDataAndType(uri, "image/*")
                .putExtra("crop", "true")
                .putExtra("return-data", false)
                .putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString())
                .putExtra(MediaStore.EXTRA_OUTPUT, outputUri)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivityForResult(intent, 2);
    }

    /** Saves the bitmap as a JPEG in PIC_PATH; returns its path, or null on failure. */
    public static String saveBitmap(Bitmap bitmap) {
        File file = new File(PIC_PATH + System.currentTimeMillis() + ".jpg");
        file.getParentFile().mkdirs();
        try {
            OutputStream out = new FileOutputStream(file);
            try {
                return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out) ? file.getPath() : null;
            } finally {
                out.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** File path behind a file, media or document Uri; null when it cannot be resolved. */
    public static String getPath(Context context, Uri uri) {
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        String selection = null;
        String[] args = null;
        if (DocumentsContract.isDocumentUri(context, uri)) {
            String[] split = DocumentsContract.getDocumentId(uri).split(":");
            if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
                return Environment.getExternalStorageDirectory() + "/" + split[1];
            }
            uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            selection = MediaStore.Images.Media._ID + "=?";
            args = new String[]{split[split.length - 1]};
        }
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, selection, args, null);
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    /** The picture of a file as a span no wider than the screen (less margins); null if unreadable. */
    public static ImageSpan getFitScreenSpanFromFile(Context context, String path) {
        int maxWidth = context.getResources().getDisplayMetrics().widthPixels - DisplayUtil.dip2px(40);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = Math.max(1, options.outWidth / Math.max(1, maxWidth));
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        if (bitmap.getWidth() > maxWidth) {
            bitmap = Bitmap.createScaledBitmap(bitmap, maxWidth, bitmap.getHeight() * maxWidth / bitmap.getWidth(), true);
        }
        return new ImageSpan(context, bitmap);
    }

    /**
     * Puts the text into tv. On detail screens the pictures show in place; in list rows they are
     * left out. Returns the local path of the first picture, or null (none, or still downloading:
     * then listener hears when it is done).
     */
    public static String parseText(TextView tv, String content, boolean detail, OnDownloadListener listener) {
        SpannableStringBuilder text = new SpannableStringBuilder();
        String first = null;
        boolean seen = false;
        int last = 0;
        Matcher m = IMG_TAG.matcher(content == null ? "" : content);
        while (m.find()) {
            text.append(content, last, m.start());
            last = m.end();
            String path = localPath(m.group(1), listener);
            if (!seen) {
                first = path;
                seen = true;
            }
            ImageSpan span = detail && path != null ? getFitScreenSpanFromFile(tv.getContext(), path) : null;
            if (span != null) {
                int start = text.length();
                text.append(m.group());
                text.setSpan(span, start, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        if (content != null) {
            text.append(content, last, content.length());
        }
        tv.setText(text);
        return first;
    }

    /** Local path of the first picture of the text, or null (none, or still downloading). */
    public static String pickPicUrl(String content, OnDownloadListener listener) {
        Matcher m = IMG_TAG.matcher(content == null ? "" : content);
        return m.find() ? localPath(m.group(1), listener) : null;
    }

    private static String localPath(String src, OnDownloadListener listener) {
        if (src.startsWith("file://")) {
            return src.substring("file://".length());
        }
        if (src.startsWith("http")) {
            File cached = new File(DownLoadUtils.PIC_PATH + src.hashCode());
            if (cached.exists()) {
                return cached.getPath();
            }
            DownLoadUtils.downloadPic(src, listener);
        }
        return null;
    }
}
