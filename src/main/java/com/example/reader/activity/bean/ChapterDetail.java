/*
 * Holds one chapter with its text: the same ids, title, times, free flag and coin cost as a
 * catalog entry, plus SECTION_CONTENT, but without a section number or admitted flag. It
 * implements Parcelable, and writeToParcel and the protected constructor must keep the same field
 * order so that an instance can be passed through a Parcel and rebuilt by CREATOR.
 */
package com.example.reader.activity.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ChapterDetail implements Parcelable{

    private String SECTION_ID;
    private String NOVEL_ID;
    private String SECTION_TITLE;
    private String PUBLISH_TIME;
    private String CREATE_TIME;
    /**
     * The only field this class has that Catalog lacks, and the sixth value in the parcel order.
     */
    private String SECTION_CONTENT;
    private int IS_FREE;
    private String COST_COIN;

    public String getSECTION_ID() {
        return SECTION_ID;
    }

    public void setSECTION_ID(String SECTION_ID) {
        this.SECTION_ID = SECTION_ID;
    }

    public String getNOVEL_ID() {
        return NOVEL_ID;
    }

    public void setNOVEL_ID(String NOVEL_ID) {
        this.NOVEL_ID = NOVEL_ID;
    }

    public String getSECTION_TITLE() {
        return SECTION_TITLE;
    }

    public void setSECTION_TITLE(String SECTION_TITLE) {
        this.SECTION_TITLE = SECTION_TITLE;
    }

    public String getPUBLISH_TIME() {
        return PUBLISH_TIME;
    }

    public void setPUBLISH_TIME(String PUBLISH_TIME) {
        this.PUBLISH_TIME = PUBLISH_TIME;
    }

    public String getCREATE_TIME() {
        return CREATE_TIME;
    }

    public void setCREATE_TIME(String CREATE_TIME) {
        this.CREATE_TIME = CREATE_TIME;
    }

    public String getSECTION_CONTENT() {
        return SECTION_CONTENT;
    }

    public void setSECTION_CONTENT(String SECTION_CONTENT) {
        this.SECTION_CONTENT = SECTION_CONTENT;
    }

    public int getIS_FREE() {
        return IS_FREE;
    }

    public void setIS_FREE(int IS_FREE) {
        this.IS_FREE = IS_FREE;
    }

    public String getCOST_COIN() {
        return COST_COIN;
    }

    public void setCOST_COIN(String COST_COIN) {
        this.COST_COIN = COST_COIN;
    }

    public ChapterDetail() {

    }

    /**
     * The order is six strings, one int, then one string, matching writeToParcel; a field added to
     * one side must be added at the same place on the other.
     */
    protected ChapterDetail(Parcel in) {
        SECTION_ID = in.readString();
        NOVEL_ID = in.readString();
        SECTION_TITLE = in.readString();
        PUBLISH_TIME = in.readString();
        CREATE_TIME = in.readString();
        SECTION_CONTENT = in.readString();
        IS_FREE = in.readInt();
        COST_COIN = in.readString();
    }

    /**
     * The framework looks up this public static CREATOR to call the Parcel constructor.
     */
    public static final Creator<ChapterDetail> CREATOR = new Creator<ChapterDetail>() {
        @Override
        public ChapterDetail createFromParcel(Parcel in) {
            return new ChapterDetail(in);
        }

        @Override
        public ChapterDetail[] newArray(int size) {
            return new ChapterDetail[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because nothing written is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(SECTION_ID);
        dest.writeString(NOVEL_ID);
        dest.writeString(SECTION_TITLE);
        dest.writeString(PUBLISH_TIME);
        dest.writeString(CREATE_TIME);
        // SECTION_CONTENT sits between CREATE_TIME and IS_FREE here, so the constructor reads it
        // at that same point.
        dest.writeString(SECTION_CONTENT);
        dest.writeInt(IS_FREE);
        dest.writeString(COST_COIN);
    }
}
