// Small replacement for the LeanCloud (AVOSCloud) SDK, kept in process: result of a count.
package com.avos.avoscloud;

public abstract class CountCallback {
    public abstract void done(int count, AVException e);
}
