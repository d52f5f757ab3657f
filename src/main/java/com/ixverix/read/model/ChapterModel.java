package com.ixverix.read.model;

import com.quavatra.base.db.BaseOrmModel;

/**
 * One chapter of a novel; contentUrl points at the chapter's zip.
 */
public class ChapterModel extends BaseOrmModel {

    public String articleid;
    public String chapterId;
    public String chapterName;
    public int chapterNum;
    public int chapterorder;
    /** "0" is free. */
    public String saleprice;
    public String words;
    public String contentUrl;
}
