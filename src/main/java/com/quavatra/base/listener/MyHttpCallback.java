package com.quavatra.base.listener;

import java.util.List;

/**
 * Delivers a plain list of parsed items.
 */
public interface MyHttpCallback {
    void onResponselist(List<Object> list);
}
