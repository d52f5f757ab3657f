/*
 * An answer that also carries the question it replies to. Parcelling writes the base fields first,
 * then the question, and reading follows the same order.
 */
package com.quavatra.base.answer.model;

import android.os.Parcel;

/**
 * An answer, with the question it replies to.
 */
public class AnswerModel extends BaseModel {
    /**
     * Filled from the included question when read from the server, and the source of question and
     * receiver when saved.
     */
    public BaseModel replyTo;

    public AnswerModel() {
    }

    protected AnswerModel(Parcel in) {
        super(in);
        replyTo = in.readParcelable(BaseModel.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(replyTo, flags);
    }

    public static final Creator<AnswerModel> CREATOR = new Creator<AnswerModel>() {
        @Override
        public AnswerModel createFromParcel(Parcel in) {
            return new AnswerModel(in);
        }

        @Override
        public AnswerModel[] newArray(int size) {
            return new AnswerModel[size];
        }
    };
}
