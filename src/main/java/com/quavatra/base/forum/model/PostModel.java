/*
 * Holds a post's fields, including its poll options, and passes them between the forum activities
 * as a Parcelable. PostDetailActivity changes replyCount, lastReplyTime and the options' vote
 * counts on the object it received, then sends that same object back in its result. The Parcel
 * constructor reads the fields in exactly the order writeToParcel writes them, with the forum and
 * the poll options as nested parcelables.
 */
package com.quavatra.base.forum.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.avos.avoscloud.AVUser;

import java.util.List;

/**
 * A post of a forum (LeanCloud class "PostModel"). vote holds the poll options when hasVote.
 */
public class PostModel implements Parcelable {
    public String objectId;
    public String title;
    public String content;
    public boolean anonymous;
    public boolean canReply;
    public boolean hasVote;
    public AVUser user;
    public ForumModel forum;
    public int delete;
    public long lastUpdateTime;
    public long lastReplyTime;
    public String tag;
    public int replyCount;
    public List<VoteModel> vote;

    public PostModel() {
    }

    protected PostModel(Parcel in) {
        objectId = in.readString();
        title = in.readString();
        content = in.readString();
        // Each boolean travels as an int: 1 for true, 0 for false.
        anonymous = in.readInt() != 0;
        canReply = in.readInt() != 0;
        hasVote = in.readInt() != 0;
        user = in.readParcelable(AVUser.class.getClassLoader());
        // The forum is parcelled whole, so every post carries its own copy of it.
        forum = in.readParcelable(ForumModel.class.getClassLoader());
        delete = in.readInt();
        lastUpdateTime = in.readLong();
        lastReplyTime = in.readLong();
        tag = in.readString();
        replyCount = in.readInt();
        // Pairs with writeTypedList below: a null list comes back as null, and an empty list comes
        // back as an empty list.
        vote = in.createTypedArrayList(VoteModel.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(objectId);
        dest.writeString(title);
        dest.writeString(content);
        dest.writeInt(anonymous ? 1 : 0);
        dest.writeInt(canReply ? 1 : 0);
        dest.writeInt(hasVote ? 1 : 0);
        dest.writeParcelable(user, flags);
        dest.writeParcelable(forum, flags);
        dest.writeInt(delete);
        dest.writeLong(lastUpdateTime);
        dest.writeLong(lastReplyTime);
        dest.writeString(tag);
        dest.writeInt(replyCount);
        dest.writeTypedList(vote);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Used by getParcelable("post") and by CommentModel when it reads its nested post.
     */
    public static final Creator<PostModel> CREATOR = new Creator<PostModel>() {
        @Override
        public PostModel createFromParcel(Parcel in) {
            return new PostModel(in);
        }

        @Override
        public PostModel[] newArray(int size) {
            return new PostModel[size];
        }
    };
}
