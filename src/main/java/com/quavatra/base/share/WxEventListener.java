package com.quavatra.base.share;

/**
 * Result of a third-party (QQ/WeChat) login: code 0 carries the user info JSON.
 */
public interface WxEventListener {
    void loginResponse(int code, String msg);
}
