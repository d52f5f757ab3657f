/*
 * Maps one book in a user's library to an ORMLite table row, storing book metadata, reading
 * progress and five generic string columns. Each data constructor copies cover, name, id and
 * latest chapter from a NovelModel and takes the rest from arguments or defaults. The row also
 * keeps no logic of its own: it is a plain holder read and written through BaseOrmModel.
 */
package com.ixverix.read.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.quavatra.base.db.BaseOrmModel;

@DatabaseTable(tableName = "NovLibModel")
public class NovLibModel extends BaseOrmModel {

    @DatabaseField(columnName = "userId")
    public String userId;

    @DatabaseField(columnName = "cover")
    public String cover;

    @DatabaseField(columnName = "articleName")
    public String articleName;

    @DatabaseField(columnName = "articleId")
    public String articleId;

    /**
     * The stored column is named "lastupadtechaper", not after the field, so ORMLite queries that
     * filter by column name must use that exact string.
     */
    @DatabaseField(columnName = "lastupadtechaper")
    public String lastupadtechap;

    @DatabaseField(columnName = "bookMarks")
    public int bookMarks;

    @DatabaseField(columnName = "lastTime")
    public long lastTime;

    @DatabaseField(columnName = "lastReadChapter")
    public String lastReadChapter;

    @DatabaseField(columnName = "lastReadChapterId")
    public String lastReadChapterId;

    @DatabaseField(columnName = "chapterList")
    public String chapterList;

    @DatabaseField(columnName = "field1")
    public String field1;

    @DatabaseField(columnName = "field2")
    public String field2;

    @DatabaseField(columnName = "field3")
    public String field3;

    @DatabaseField(columnName = "field4")
    public String field4;

    @DatabaseField(columnName = "field5")
    public String field5;

    @DatabaseField(columnName = "isDownLoad")
    public boolean isDownLoad;

    /**
     * ORMLite builds rows read from the database with this no-argument constructor and then fills
     * the annotated fields.
     */
    public NovLibModel() {
    }

    /**
     * The argument order puts field5 third, ahead of bookMarks, unlike the column order.
     * novelModel is dereferenced, so passing null throws NullPointerException.
     */
    public NovLibModel(NovelModel novelModel, String userId,String field5, int bookMarks, long lastTime, String lastReadChapter,
                       String lastReadChapterId, String chapterList, boolean isDownLoad, String field1, String field2, String field3, String field4) {
        this.userId = userId;

        this.cover = novelModel.cover;
        this.articleName = novelModel.articlename;
        this.articleId = novelModel.articleid;
        this.lastupadtechap = novelModel.lastupdateChapter;
        this.bookMarks = bookMarks;
        this.lastTime = lastTime;
        this.lastReadChapter = lastReadChapter;
        this.lastReadChapterId = lastReadChapterId;
        this.chapterList = chapterList;
        this.isDownLoad = isDownLoad;

        this.field1 = field1;
        this.field2 = field2;
        this.field3 = field3;
        this.field4 = field4;
        this.field5 =field5;
    }
    /**
     * Creates a library entry with no user: bookmarks are 0 and progress and chapter list are
     * null. isDownLoad is not assigned, so it keeps Java's default false.
     */
    public NovLibModel(NovelModel novelModel, long lastTime) {
        this.field5 =null;
        this.userId = null;

        this.cover = novelModel.cover;
        this.articleName = novelModel.articlename;
        this.articleId = novelModel.articleid;
        this.lastupadtechap = novelModel.lastupdateChapter;
        this.bookMarks = 0;
        this.lastTime = lastTime;
        this.lastReadChapter = null;
        this.lastReadChapterId = null;
        this.chapterList = null;

        this.field1 = null;
        this.field2 = null;
        this.field3 = null;
        this.field4 = null;
    }
    /**
     * Same defaults as the two-argument constructor above, but with the given userId and lastTime
     * set to 0.
     */
    public NovLibModel(NovelModel novelModel, String userId ) {
        this.field5 =null;
        this.userId = userId;


        this.cover = novelModel.cover;
        this.articleName = novelModel.articlename;
        this.articleId = novelModel.articleid;
        this.lastupadtechap = novelModel.lastupdateChapter;
        this.bookMarks = 0;
        this.lastTime = 0;
        this.lastReadChapter = null;
        this.lastReadChapterId = null;
        this.chapterList = null;

        this.field1 = null;
        this.field2 = null;
        this.field3 = null;
        this.field4 = null;
    }
}
