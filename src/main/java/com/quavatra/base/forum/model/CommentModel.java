/*
 * Holds one comment's fields as public values and moves them between activities as a Parcelable.
 * The Parcel constructor must read the fields in exactly the order writeToParcel writes them;
 * changing one side without the other shifts every later field. Nested users and the post are
 * parcelled as objects, so after unparcelling the comment holds new instances.
 */
package com.quavatra.base.forum.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.avos.avoscloud.AVUser;

import java.util.Date;

/**
 * A comment (LeanCloud class "CommentModel"): on a post (replyModel "PostModel") or a reply to a
 * comment (replyModel "CommentModel"); replyId is the object answered. commentCount holds the
 * server's replyCount.
 */
public class CommentModel implements Parcelable {
    public String objectId;
    public String content;
    public boolean anonymous;
    public AVUser user;
    public AVUser receiver;
    public String replyModel;
    public String replyId;
    public int commentCount;
    public int viewCount;
    public int like;
    public int delete;
    public long lastUpdateTime;
    public PostModel postModel;
    public Date createdAt;

    public CommentModel() {
    }

    protected CommentModel(Parcel in) {
        objectId = in.readString();
        content = in.readString();
        // Booleans travel as ints: 1 for true, 0 for false.
        anonymous = in.readInt() != 0;
        user = in.readParcelable(AVUser.class.getClassLoader());
        receiver = in.readParcelable(AVUser.class.getClassLoader());
        replyModel = in.readString();
        replyId = in.readString();
        commentCount = in.readInt();
        viewCount = in.readInt();
        like = in.readInt();
        delete = in.readInt();
        lastUpdateTime = in.readLong();
        // The whole parent post is parcelled inside the comment, including its poll list.
        postModel = in.readParcelable(PostModel.class.getClassLoader());
        long created = in.readLong();
        // Any negative value reads back as null; writeToParcel writes -1 for a null createdAt.
        createdAt = created < 0 ? null : new Date(created);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(objectId);
        dest.writeString(content);
        dest.writeInt(anonymous ? 1 : 0);
        dest.writeParcelable(user, flags);
        dest.writeParcelable(receiver, flags);
        dest.writeString(replyModel);
        dest.writeString(replyId);
        dest.writeInt(commentCount);
        dest.writeInt(viewCount);
        dest.writeInt(like);
        dest.writeInt(delete);
        dest.writeLong(lastUpdateTime);
        dest.writeParcelable(postModel, flags);
        dest.writeLong(createdAt == null ? -1 : createdAt.getTime());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Used by getParcelable and by readParcelable when a comment is unparcelled.
     */
    public static final Creator<CommentModel> CREATOR = new Creator<CommentModel>() {
        @Override
        public CommentModel createFromParcel(Parcel in) {
            return new CommentModel(in);
        }

        @Override
        public CommentModel[] newArray(int size) {
            return new CommentModel[size];
        }
    };
}
