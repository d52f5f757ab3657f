/*
 * Carries one poll option across Android component boundaries by flattening its three fields into
 * a Parcel and rebuilding it through CREATOR; the constructor and writeToParcel must handle the
 * fields in the same order.
 */
package com.quavatra.base.forum.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One option of a post's poll (LeanCloud class "VoteModel"); value is its vote count.
 */
public class VoteModel implements Parcelable {
    public String objectId;
    public String content;
    public int value;

    public VoteModel() {
    }

    /**
     * Reads objectId, content and value in exactly writeToParcel's order; changing one side alone
     * shifts every later field.
     */
    protected VoteModel(Parcel in) {
        objectId = in.readString();
        content = in.readString();
        value = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(objectId);
        dest.writeString(content);
        dest.writeInt(value);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<VoteModel> CREATOR = new Creator<VoteModel>() {
        @Override
        public VoteModel createFromParcel(Parcel in) {
            return new VoteModel(in);
        }

        @Override
        public VoteModel[] newArray(int size) {
            return new VoteModel[size];
        }
    };
}
