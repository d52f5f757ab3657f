package com.quavatra.base.slideview;

/**
 * Position of a sliding container: the page it settled on, and the offset while it slides.
 */
public interface SlidePositionListener {
    void slideToIndex(int index);

    void slideToPosition(float offset);
}
