/*
 * Reports whether the given AVUser is the signed-in user by comparing objectIds, and returns false
 * when either user is null.
 */
package com.quavatra.Tool;

import com.avos.avoscloud.AVUser;

public class ForumUserCenterHelper {
    public static boolean isMe(AVUser userInfo) {
        AVUser currentUser = AVUser.getCurrentUser();
        if (currentUser == null || userInfo == null) {
            return false;
        }
        String userId = userInfo.getObjectId();
        return currentUser.getObjectId().equals(userId);
    }

}
