package com.quavatra.base.listener;

/**
 * Result of an asynchronous request (usually the reply text).
 */
public interface IHttpCallback {
    void onResponse(Object obj);
}
