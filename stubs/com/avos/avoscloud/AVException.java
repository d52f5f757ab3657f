// Small replacement for the LeanCloud (AVOSCloud) SDK, kept in process: an error with the SDK's message.
package com.avos.avoscloud;

public class AVException extends Exception {

    public AVException(String message) {
        super(message);
    }
}
