package com.quavatra.Tool;

import android.text.TextUtils;

import com.avos.avoscloud.AVUser;
import com.quavatra.base.share.ThirdPartLogin;
import com.quavatra.base.util.BookUtil;
import com.quavatra.forum.R;

import org.json.JSONException;
import org.json.JSONObject;

public class ForumUserCenter {

    public static final String LOGIN_STATUS = "LOGIN_STATUS";

    /**
     * The order is null user, then "photo", then the third-party profile. A profile with no usable
     * URL returns null from the private overload rather than the default icon; only the null-user,
     * no-loginType and unexpected-exception paths give the default icon.
     */
    public static String getUserIconUrl(AVUser currentUser) {
        if (currentUser == null) {
            return "drawable://" + R.drawable.default_user_icon;
        }

        String iconString = currentUser.getString("photo");
        if (!TextUtils.isEmpty(iconString)) {
            return iconString;
        }

        String loginType = currentUser.getString("loginType");
        if (!TextUtils.isEmpty(loginType)) {
            String userInfo = currentUser.getString("userInfo");
            try {
                return getUserIconUrl(loginType, userInfo);
            } catch (Exception e) {
                e.printStackTrace();
                return "drawable://" + R.drawable.default_user_icon;
            }
        }

        return "drawable://" + R.drawable.default_user_icon;
    }

    /**
     * This is a prefix match, so any type starting with "qq" or "weixin" qualifies. It returns
     * null for an empty or other type, for invalid JSON and for a missing key.
     */
    private static String getUserIconUrl(String loginType, String userInfo) {
        if (TextUtils.isEmpty(loginType)) {
            return null;
        }
        if (loginType.startsWith("qq")) {
            try {
                JSONObject jsonObject = new JSONObject(userInfo);
                // The "_2" avatar URL wins when present; otherwise "_1" is read, and if it is
                // absent the read throws into the catch below.
                if (jsonObject.has("figureurl_qq_2")) {
                    return jsonObject.getString("figureurl_qq_2");
                }
                return jsonObject.getString("figureurl_qq_1");
            } catch (JSONException e) {
                e.getMessage();
                return null;
            }

        } else if (loginType.startsWith("weixin")) {
            try {
                JSONObject jsonObject = new JSONObject(userInfo);

                return jsonObject.getString("headimgurl");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * This works like the icon lookup, but every failure after the empty-type check gives the
     * default nickname instead of null.
     */
    private static String getUserNickName(String loginType, String userInfo) {
        if (TextUtils.isEmpty(loginType)) {
            return null;
        }
        if (loginType.startsWith("qq")) {
            try {
                JSONObject jsonObject = new JSONObject(userInfo);
                return jsonObject.getString("nickname");
            } catch (JSONException e) {
                e.getMessage();
                return "月经期安全期助理用户";
            }
        } else if (loginType.startsWith("weixin")) {
            try {
                JSONObject jsonObject = new JSONObject(userInfo);
                return jsonObject.getString("nickname");
            } catch (JSONException e) {
                e.printStackTrace();
                return "月经期安全期助理用户";
            }
        }

        return "月经期安全期助理用户";
    }


    /**
     * Maps the stored login type to the key its openid was saved under, so a "qq..." type reads
     * QQ_OPENID. It returns null when not logged in or when neither prefix matches.
     */
    public static String getUserId() {
        String loginStatus = BookUtil.getValue(LOGIN_STATUS);
        if (TextUtils.isEmpty(loginStatus)) {
            return null;
        }
        String openidKey;
        if (loginStatus.startsWith("qq")) {
            openidKey = ThirdPartLogin.QQ_OPENID;
        } else if (loginStatus.startsWith("weixin")) {
            openidKey = ThirdPartLogin.WEIXIN_OPENID;
        } else {
            return null;
        }
        return BookUtil.getValue(openidKey);
    }

    /**
     * Prefers the AVUser "nickname" field. With no nickname and an empty loginType it returns
     * null, while a null user or a failed profile parse gives the default nickname.
     */
    public static String getUserNickName(AVUser currentUser) {
        if (currentUser == null) {
            return "月经期安全期助理用户";
        }

        String nickName = currentUser.getString("nickname");
        if (!TextUtils.isEmpty(nickName)) {
            return nickName;
        }

        String loginType = currentUser.getString("loginType");
        String userInfo = currentUser.getString("userInfo");
        if (TextUtils.isEmpty(loginType)) {
            return null;
        }
        if (loginType.startsWith("qq")) {
            try {
                JSONObject jsonObject = new JSONObject(userInfo);
                return jsonObject.getString("nickname");
            } catch (JSONException e) {
                e.getMessage();
                return "月经期安全期助理用户";
            }
        } else if (loginType.startsWith("weixin")) {
            try {
                JSONObject jsonObject = new JSONObject(userInfo);
                return jsonObject.getString("nickname");
            } catch (JSONException e) {
                e.printStackTrace();
                return "月经期安全期助理用户";
            }
        }

        return "月经期安全期助理用户";
    }

    /**
     * 判断是否登录
     */
    public static boolean isLogin() {
        // Only the stored login type is checked here, not the AVUser session.
        String loginStatus = BookUtil.getValue(ForumUserCenter.LOGIN_STATUS);
        return !TextUtils.isEmpty(loginStatus);
    }
}
