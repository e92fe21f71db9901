// Stand-in for the PlayHaven SDK: a reward that a content grants (its tag and quantity).
package com.playhaven.android.data;

import android.os.Parcel;
import android.os.Parcelable;

public class Reward implements Parcelable {
    private final String tag;
    private final Integer quantity;

    public Reward(String tag, Integer quantity) {
        this.tag = tag;
        this.quantity = quantity;
    }

    public String getTag() {
        return tag;
    }

    public Integer getQuantity() {
        return quantity;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel out, int flags) {
        out.writeString(tag);
        out.writeInt(quantity);
    }

    public static final Creator<Reward> CREATOR = new Creator<Reward>() {
        public Reward createFromParcel(Parcel in) {
            return new Reward(in.readString(), in.readInt());
        }

        public Reward[] newArray(int size) {
            return new Reward[size];
        }
    };
}
