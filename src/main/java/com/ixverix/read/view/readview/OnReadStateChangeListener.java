package com.ixverix.read.view.readview;

/**
 * Events from the reader view. Chapters are the 1-based chapter orders.
 */
public interface OnReadStateChangeListener {

    /** A chapter was opened (first page shown after init, a jump or a turn into it). */
    void onChapterChanged(int chapter);

    /** A page was shown; state is 1 when it is the chapter's last page (chapter read to the end), else 0. */
    void onPageChanged(int chapter, int state);

    /** The text file of chapter + 1 is not available: the reader waits for it and jumps to it. */
    void onLoadChapterFailure(int chapter);

    void onCenterClick();

    /** A page turn started. */
    void onFlip();
}
