// Small replacement for the LeanCloud (AVOSCloud) SDK, kept in process: result of a get by id.
package com.avos.avoscloud;

public abstract class GetCallback<T extends AVObject> {
    public abstract void done(T object, AVException e);
}
