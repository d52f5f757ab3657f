// Small replacement for the LeanCloud (AVOSCloud) SDK, kept in process: result of a save.
package com.avos.avoscloud;

public abstract class SaveCallback {
    public abstract void done(AVException e);
}
