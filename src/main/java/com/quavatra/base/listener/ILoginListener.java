package com.quavatra.base.listener;

/**
 * Login result; status 0 means the login completed.
 */
public interface ILoginListener {
    void onLogin(String userName, int status);
}
