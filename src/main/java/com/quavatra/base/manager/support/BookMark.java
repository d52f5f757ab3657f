package com.quavatra.base.manager.support;

import java.io.Serializable;

/**
 * A reader bookmark: chapter order, the page's character range, chapter title and excerpt.
 */
public class BookMark implements Serializable {
    public int chapter;
    public int startPos;
    public int endPos;
    public String title;
    public String desc;
}
