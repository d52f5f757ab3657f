package com.quavatra.base.listener;

/**
 * Page change of a paging layout.
 */
public interface OnViewChangeListener {
    void OnViewChange(int index);
}
