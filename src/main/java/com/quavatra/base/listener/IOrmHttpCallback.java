package com.quavatra.base.listener;

import com.quavatra.base.db.BaseOrmModel;

import java.util.List;

/**
 * Delivers a list of parsed ORM models.
 */
public interface IOrmHttpCallback {
    void onResponselist(List<? extends BaseOrmModel> list);
}
