/*
 * Holds a single price string as a Parcelable: writeToParcel writes it, the protected constructor
 * reads it back, and CREATOR rebuilds instances.
 */
package com.example.reader.activity.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class NovelInfo implements Parcelable{

    /**
     * A String here, while NovelDetail keeps TOTAL_PRICE as an int.
     */
    private String TOTAL_PRICE;

    public String getTOTAL_PRICE() {
        return TOTAL_PRICE;
    }

    public void setTOTAL_PRICE(String TOTAL_PRICE) {
        this.TOTAL_PRICE = TOTAL_PRICE;
    }

    public NovelInfo() {

    }
    protected NovelInfo(Parcel in) {
        // A single read, matching the single write in writeToParcel; a field added later must be
        // read and written in the same order.
        TOTAL_PRICE = in.readString();
    }

    public static final Creator<NovelInfo> CREATOR = new Creator<NovelInfo>() {
        @Override
        public NovelInfo createFromParcel(Parcel in) {
            return new NovelInfo(in);
        }

        @Override
        public NovelInfo[] newArray(int size) {
            return new NovelInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(TOTAL_PRICE);
    }
}
