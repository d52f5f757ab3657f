// Small replacement for the LeanCloud (AVOSCloud) SDK, kept in process: result of a query.
package com.avos.avoscloud;

import java.util.List;

public abstract class FindCallback<T extends AVObject> {
    public abstract void done(List<T> list, AVException e);
}
