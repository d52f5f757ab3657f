/*
 * Keeps the current user in a static field backed by shared preferences, next to a separate
 * login-status string that decides whether a real login exists. A status of "yk" marks a guest, an
 * empty or missing status means no login, and any other value means a real login. getYkUser
 * creates a guest when no real login exists and otherwise refreshes the stored user from the
 * server. logout clears both preferences and falls back to a guest.
 */
package com.ixverix.read.common;

import android.text.TextUtils;

import com.ixverix.read.R;
import com.ixverix.read.model.MissUser;
import com.ixverix.read.utils.MyHuoUrlUtils;
import com.ixverix.read.utils.WiFiUnionUtil;
import com.quavatra.base.listener.IHttpCallback;
import com.quavatra.base.manager.SharedPreferencesUtil;
import com.quavatra.base.util.CommonData;

public class UserCenter {

    public static final String LOGIN_USER = "LOGIN_USER_TWO";
    public static final String LOGIN_STATUS = "LOGIN_STATUS_TWO";
    /**
     * In-memory copy of the user, filled lazily from preferences by getCurrentUser and replaced by
     * changeUser.
     */
    private static MissUser currentUser;

    public static void changeUser(MissUser user) {
        currentUser = user;
        // Persisting on every change keeps the preference copy equal to memory, so a new process
        // reloads the same user.
        SharedPreferencesUtil.getInstance().putObject(LOGIN_USER, currentUser);
    }

    public static MissUser getCurrentUser() {
        if (currentUser == null) {
            currentUser = SharedPreferencesUtil.getInstance().getObject(LOGIN_USER, MissUser.class);
            // Falls back to an empty user, so this method never returns null.
            if (currentUser == null) {
                currentUser = new MissUser();
            }
        }
        return currentUser;
    }

    public static String getUserIconUrl() {
        // Reads the field directly, so before any getCurrentUser or changeUser call this returns
        // the default drawable even when a stored user has a photo.
        if (currentUser == null) {
            return "drawable://" + R.drawable.user_icon_defulte;
        }
        String url = currentUser.photo;
        if (!TextUtils.isEmpty(url)) {
            return url;
        }
        return "drawable://" + R.drawable.user_icon_defulte;
    }

    public static boolean isLogin() {
        String status = SharedPreferencesUtil.getInstance().getString(LOGIN_STATUS);
        if (status == null || status.equals("")) {
            return false;
        }
        // A guest status counts as not logged in.
        return !status.equals("yk");
    }

    /**
     * The onboarding choices live on the user: sex from UserGetActivity, like from CategoryActivity.
     * A guest's user is made anew on every start (getYkUser), so its categories are also read from
     * the SELECT_CATEGORY preference CategoryActivity stores.
     */
    public static boolean isSelectSex() {
        return !TextUtils.isEmpty(getCurrentUser().sex);
    }

    public static boolean isSelectCategory() {
        return !TextUtils.isEmpty(getCurrentUser().like)
                || !TextUtils.isEmpty(SharedPreferencesUtil.getInstance().getString("SELECT_CATEGORY"));
    }

    public static void setLoginSucess(String status) {
        SharedPreferencesUtil.getInstance().putString(LOGIN_STATUS, status);
    }

    public static void logout() {
        SharedPreferencesUtil.getInstance().putString(LOGIN_STATUS, "");
        SharedPreferencesUtil.getInstance().remove(LOGIN_USER);
        // The status is now empty, so getYkUser takes its guest branch and replaces the in-memory
        // user.
        getYkUser();
    }


    public static void getYkUser() {
        if (!isLogin()) {
            // The guest name is "yk_" followed by the device's MAC address string.
            String username = "yk_" + WiFiUnionUtil.getMacAddress();

            // The server's answer is ignored: the guest is set locally right away, without waiting
            // for the call.
            MyHuoUrlUtils.getLogin(username, CommonData.channelId, "yk", new IHttpCallback() {
                @Override
                public void onResponse(Object response) {

                }
            });

            MissUser user = new MissUser();
            user.userName = username;
            UserCenter.setLoginSucess("yk");
            UserCenter.changeUser(user);
        } else {
            if (UserCenter.getCurrentUser() == null) {
                return;
            }

            // Logs in again with the stored name. Only a response with a userName replaces the
            // user and sets the status to "phone"; otherwise the stored user stays.
            MyHuoUrlUtils.getLogin(UserCenter.getCurrentUser().userName, CommonData.channelId, "mobile", new IHttpCallback() {
                @Override
                public void onResponse(Object response) {
                    try {
                        // A response that isn't a MissUser fails the cast, and the error is only
                        // printed.
                        MissUser user = (MissUser) response;
                        if (user.userName != null) {
                            UserCenter.setLoginSucess("phone");
                            UserCenter.changeUser(user);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        }

    }
}
