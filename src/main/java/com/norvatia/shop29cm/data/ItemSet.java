/*
 * ItemSet wraps a list of Item so the whole list can cross a Parcel as one object, writing it as a
 * typed list and rebuilding it with Item.CREATOR.
 */
package com.norvatia.shop29cm.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class ItemSet implements Parcelable {
    public List<Item> items;

    public ItemSet() {
    }

    /**
     * Keeps the caller's list reference, so later changes to that list show here.
     */
    public ItemSet(List<Item> items) {
        this.items = items;
    }

    public static final Parcelable.Creator<ItemSet> CREATOR = new Parcelable.Creator<ItemSet>() {
        public ItemSet createFromParcel(Parcel in) {
            return new ItemSet(in);
        }

        public ItemSet[] newArray(int size) {
            return new ItemSet[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.items);
    }

    public ItemSet(Parcel in) {
        // Reading always makes a fresh ArrayList, unlike the default constructor, which leaves
        // items null.
        this.items = new ArrayList<>();
        in.readTypedList(items, Item.CREATOR);
    }
}
