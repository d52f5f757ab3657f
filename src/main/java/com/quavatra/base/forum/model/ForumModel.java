/*
 * Holds a forum's fields as public values and carries them between activities as a Parcelable;
 * WritePostActivity receives one as "forum", and a PostModel parcels one inside itself. The Parcel
 * constructor reads the fields in exactly the order writeToParcel writes them, and both must
 * change together.
 */
package com.quavatra.base.forum.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A forum (LeanCloud class "ForumModel"): one tile of the forum home.
 */
public class ForumModel implements Parcelable {
    public String objectId;
    public String nameCn;
    public String nameEng;
    public String iconUrl;
    public String discription;
    public int minAge;
    public int maxAge;
    public boolean publish;

    public ForumModel() {
    }

    protected ForumModel(Parcel in) {
        objectId = in.readString();
        nameCn = in.readString();
        nameEng = in.readString();
        iconUrl = in.readString();
        discription = in.readString();
        minAge = in.readInt();
        maxAge = in.readInt();
        // publish travels as an int: 1 for true, 0 for false.
        publish = in.readInt() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(objectId);
        dest.writeString(nameCn);
        dest.writeString(nameEng);
        dest.writeString(iconUrl);
        dest.writeString(discription);
        dest.writeInt(minAge);
        dest.writeInt(maxAge);
        dest.writeInt(publish ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Found through ForumModel.class's loader when a PostModel reads its nested forum.
     */
    public static final Creator<ForumModel> CREATOR = new Creator<ForumModel>() {
        @Override
        public ForumModel createFromParcel(Parcel in) {
            return new ForumModel(in);
        }

        @Override
        public ForumModel[] newArray(int size) {
            return new ForumModel[size];
        }
    };
}
