/*
 * Keeps per-book reader data: chapter lists and bookmarks as fastjson arrays in
 * kind_articleId.json files under the app's files directory, and reading progress as three integer
 * preference keys prefixed with the article id. A lazily created singleton synchronises every
 * public method on itself, so a read-modify-write such as addBookMark cannot interleave with
 * another call on the instance. refreshReadPro moves progress from the id after its first
 * underscore to the full id.
 */
package com.ixverix.read.utils;

import com.alibaba.fastjson.JSON;
import com.ixverix.read.RhythmApp;
import com.ixverix.read.model.ChapterModel;
import com.quavatra.base.manager.SharedPreferencesUtil;
import com.quavatra.base.manager.support.BookMark;
import com.quavatra.base.manager.support.Constant;
import com.quavatra.base.manager.support.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The reader's per-book store: chapter lists and bookmarks as JSON files, reading progress
 * ([chapter, startPos, endPos], chapter from 1) in the preferences.
 */
public class MiSettManager {

    private static MiSettManager instance;

    public static synchronized MiSettManager getInstance() {
        if (instance == null) {
            instance = new MiSettManager();
        }
        return instance;
    }

    private File file(String kind, String articleId) {
        // mkdirs runs on every access so the first write finds the directory; its result is
        // ignored.
        File dir = new File(RhythmApp.applicationContext.getFilesDir(), "misett");
        dir.mkdirs();
        return new File(dir, kind + "_" + articleId + ".json");
    }

    private <T> List<T> read(String kind, String articleId, Class<T> clazz) {
        File f = file(kind, articleId);
        // A missing file means nothing is cached. Chapter lookups return null, while getBookMarks
        // turns this into an empty list.
        if (!f.exists()) {
            return null;
        }
        try (FileInputStream in = new FileInputStream(f)) {
            // The buffer is sized from the file length and filled in a loop, because one read may
            // return fewer bytes. Only the bytes actually read are decoded.
            byte[] data = new byte[(int) f.length()];
            int off = 0, n;
            while (off < data.length && (n = in.read(data, off, data.length - off)) > 0) {
                off += n;
            }
            return JSON.parseArray(new String(data, 0, off, StandardCharsets.UTF_8), clazz);
        } catch (Exception e) {
            e.printStackTrace();
            // Unreadable or malformed JSON is treated like a missing file.
            return null;
        }
    }

    private void write(String kind, String articleId, List<?> list) {
        // FileOutputStream truncates, so each write replaces the whole list. I/O errors are
        // printed, not thrown.
        try (FileOutputStream out = new FileOutputStream(file(kind, articleId))) {
            out.write(JSON.toJSONString(list).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public synchronized List<ChapterModel> getBookChapters(String articleId) {
        return read("chapters", articleId, ChapterModel.class);
    }

    /** Replaces the book's cached chapter list. */
    public synchronized void addBookChapters(String articleId, List<ChapterModel> chapters) {
        write("chapters", articleId, chapters);
    }

    /** Drops the chapter list and the downloaded chapter texts. */
    public synchronized void clearChapters(String articleId) {
        file("chapters", articleId).delete();
        // Chapter texts live apart from the JSON files, in a path under Constant.PATH_TXT named by
        // the article id.
        FileUtils.deleteFile(new File(Constant.PATH_TXT + articleId));
    }

    public synchronized List<BookMark> getBookMarks(String articleId) {
        List<BookMark> marks = read("marks", articleId, BookMark.class);
        return marks == null ? new ArrayList<BookMark>() : marks;
    }

    /** False when a mark at the same place exists already. */
    public synchronized boolean addBookMark(String articleId, BookMark mark) {
        List<BookMark> marks = getBookMarks(articleId);
        for (BookMark m : marks) {
            // Duplicates are judged by chapter and start position only; no other field is
            // compared.
            if (m.chapter == mark.chapter && m.startPos == mark.startPos) {
                return false;
            }
        }
        marks.add(mark);
        write("marks", articleId, marks);
        return true;
    }

    /** Saves the book's bookmark list (the reader calls it under this name after a removal). */
    public synchronized void saveBookChapters(String articleId, List<BookMark> marks) {
        write("marks", articleId, marks);
    }

    public synchronized void clearBookMarks(String articleId) {
        file("marks", articleId).delete();
    }

    public synchronized void saveReadProgress(String articleId, int chapter, int startPos, int endPos) {
        SharedPreferencesUtil prefs = SharedPreferencesUtil.getInstance();
        prefs.putInt(articleId + "-chapter", chapter);
        prefs.putInt(articleId + "-startPos", startPos);
        prefs.putInt(articleId + "-endPos", endPos);
    }

    public synchronized int[] getReadProgress(String articleId) {
        SharedPreferencesUtil prefs = SharedPreferencesUtil.getInstance();
        // A book with no saved progress starts at chapter 1, position 0.
        return new int[]{prefs.getInt(articleId + "-chapter", 1),
                prefs.getInt(articleId + "-startPos", 0), prefs.getInt(articleId + "-endPos", 0)};
    }

    public synchronized void removeReadProgress(String articleId) {
        SharedPreferencesUtil prefs = SharedPreferencesUtil.getInstance();
        prefs.remove(articleId + "-chapter");
        prefs.remove(articleId + "-startPos");
        prefs.remove(articleId + "-endPos");
    }

    /**
     * Moves progress saved under a book's old id (without the "miyue_" prefix, see SplashActivity
     * createLibFile) to its current id.
     */
    public synchronized void refreshReadPro(String articleId) {
        // "miyue_123" gives "123". An id with no underscore gives itself (indexOf -1 plus 1 is 0),
        // and the equality check then skips the move.
        String oldId = articleId.substring(articleId.indexOf('_') + 1);
        // Saved chapters start at 1, so a stored 0 or no stored value means there is nothing to
        // move.
        if (oldId.equals(articleId) || SharedPreferencesUtil.getInstance().getInt(oldId + "-chapter", 0) == 0) {
            return;
        }
        int[] pos = getReadProgress(oldId);
        saveReadProgress(articleId, pos[0], pos[1], pos[2]);
        // Removing the old keys after copying makes a repeated call a no-op.
        removeReadProgress(oldId);
    }
}
