package com.ixverix.read.model;

import com.quavatra.base.db.BaseOrmModel;

/**
 * A novel as the book API returns it (getNovelsByZip and the like).
 */
public class NovelModel extends BaseOrmModel {

    public String articleid;
    public String articlename;
    public String cover;
    public String info;
    public String author;
    public String keywords;
    public String lastupdate;
    /** "chapterId|order|title" of the latest chapter. */
    public String lastupdateChapter;
    public int wordCount;
    public String wordCountStr;
    public String Sortid;
    public String isvip;
    /** "0" ongoing, "1" finished. */
    public String fullflag;
    public int freeChapterCount;
    public String retained;
    public int fullScore;
    public int scorerCount;
    public String field2;
    public String field3;
    public String field4;
    public String field5;
}
