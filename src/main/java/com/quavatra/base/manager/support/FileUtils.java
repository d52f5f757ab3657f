package com.quavatra.base.manager.support;

import android.content.Context;

import com.quavatra.base.util.CommonData;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers of the reader: storage root, chapter files, whole-file read/write.
 */
public class FileUtils {

    /** External cache dir when there is one, else the internal cache dir. */
    public static String createRootPath(Context context) {
        File dir = context.getExternalCacheDir();
        return (dir != null ? dir : context.getCacheDir()).getPath();
    }

    /** Text file of one chapter, PATH_TXT/bookId/chapter.txt; its folder is created. */
    public static File getChapterFile(String bookId, int chapter) {
        File file = new File(Constant.PATH_TXT + bookId + File.separator + chapter + ".txt");
        mkParent(file);
        return file;
    }

    /** Deletes a file or a whole folder. */
    public static void deleteFile(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        file.delete();
    }

    /** Copies the stream into path/fileName (folders created); returns the file, or null on failure. */
    public static File writeToSDfromInput(String path, String fileName, InputStream input) {
        File file = new File(path, fileName);
        mkParent(file);
        try {
            OutputStream out = new FileOutputStream(file);
            try {
                copy(input, out);
            } finally {
                out.close();
                input.close();
            }
            return file;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Whole file as UTF-8 text; "" when it is missing or unreadable. */
    public static String readTxtFile(String absPath) {
        try {
            InputStream in = new FileInputStream(absPath);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                copy(in, out);
            } finally {
                in.close();
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            return "";
        }
    }

    /** Writes content to ALBUM_PATH/name.txt; returns the file, or null on failure. */
    public static File writeToFile(String content, String name) {
        File file = new File(CommonData.ALBUM_PATH + name + ".txt");
        mkParent(file);
        try {
            OutputStream out = new FileOutputStream(file);
            try {
                out.write(content.getBytes("UTF-8"));
            } finally {
                out.close();
            }
            return file;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static void mkParent(File file) {
        File parent = file.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
    }
}
