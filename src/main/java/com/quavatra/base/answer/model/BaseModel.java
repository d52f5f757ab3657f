/*
 * Question or answer data that can pass between screens as a Parcelable. The parcel constructor
 * reads fields in exactly the order writeToParcel writes them. AnswerModel appends its own field
 * after these, so any reordering or new field must be made on both sides.
 */
package com.quavatra.base.answer.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.avos.avoscloud.AVUser;

/**
 * A question, or the common part of an answer, as AnswerServer reads it.
 */
public class BaseModel implements Parcelable {
    public String objectId;
    public String content;
    public AVUser user;
    /**
     * Views, answers and likes start at 0 for new posts and are raised on the server by
     * increments.
     */
    public int viewerCount;
    public int replyCount;
    public int like;
    /** Last change in ms: the creation, or for a question its latest answer. */
    public long updateTime;

    public BaseModel() {
    }

    protected BaseModel(Parcel in) {
        objectId = in.readString();
        content = in.readString();
        // Read with AVUser's class loader, so the user comes back as an AVUser.
        user = in.readParcelable(AVUser.class.getClassLoader());
        viewerCount = in.readInt();
        replyCount = in.readInt();
        like = in.readInt();
        updateTime = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(objectId);
        dest.writeString(content);
        dest.writeParcelable(user, flags);
        dest.writeInt(viewerCount);
        dest.writeInt(replyCount);
        dest.writeInt(like);
        dest.writeLong(updateTime);
    }

    @Override
    public int describeContents() {
        // 0: the parcel holds no file descriptors.
        return 0;
    }

    public static final Creator<BaseModel> CREATOR = new Creator<BaseModel>() {
        @Override
        public BaseModel createFromParcel(Parcel in) {
            return new BaseModel(in);
        }

        @Override
        public BaseModel[] newArray(int size) {
            return new BaseModel[size];
        }
    };
}
