// Small replacement for the LeanCloud (AVOSCloud) SDK, kept in process: a user (class "_User").
// Nobody is signed in until logIn is called; there is no account server, so the first logIn with a
// user name creates that account in the in-process store (the password is not checked).
package com.avos.avoscloud;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AVUser extends AVObject implements Parcelable {

    private static AVUser sCurrentUser;

    public AVUser() {
        super("_User");
    }

    public static AVUser getCurrentUser() {
        return sCurrentUser;
    }

    /** Signs in as username (creating the account on first use) and makes it the current user. */
    public static AVUser logIn(String username, String password) throws AVException {
        List<AVUser> found = new AVQuery<AVUser>("_User").whereEqualTo("username", username).find();
        AVUser user;
        if (found.isEmpty()) {
            user = new AVUser();
            user.put("username", username);
            user.saveNow();
        } else {
            user = found.get(0);
        }
        sCurrentUser = user;
        return user;
    }

    public static void logOut() {
        sCurrentUser = null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /** Writes the id and the plain fields (pointers are left out). */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(objectId);
        Map<String, Object> plain = new HashMap<>();
        for (Map.Entry<String, Object> e : data.entrySet()) {
            if (!(e.getValue() instanceof AVObject))
                plain.put(e.getKey(), e.getValue());
        }
        dest.writeMap(plain);
    }

    public static final Creator<AVUser> CREATOR = new Creator<AVUser>() {
        @Override
        public AVUser createFromParcel(Parcel in) {
            AVUser user = new AVUser();
            user.objectId = in.readString();
            in.readMap(user.data, AVUser.class.getClassLoader());
            return user;
        }

        @Override
        public AVUser[] newArray(int size) {
            return new AVUser[size];
        }
    };
}
